/*
 * A single static flag, read and written directly by other code.
 */
package ddt.best.icon.pack.core.icon;

/**
 * True while a launcher has asked for an icon; the next tap hands one back.
 */
public final class IconSelectionMode {
    public static boolean active;
}
