// Stand-in for the obfuscated letter-avatar colour generator (com.a.a.a.a): a shared picker that
// maps a key to a colour of a fixed palette by its hashCode, the same key always the same colour.
package com.a.a.a;

public class a {
    /** The shared picker. */
    public static final a b = new a(new int[]{
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB, 0xFF64B5F6, 0xFF4FC3F7,
            0xFF4DD0E1, 0xFF4DB6AC, 0xFF81C784, 0xFFAED581, 0xFFFF8A65, 0xFFD4E157, 0xFFFFD54F,
            0xFFFFB74D, 0xFFA1887F, 0xFF90A4AE});

    private final int[] colors;

    private a(int[] colors) {
        this.colors = colors;
    }

    /** The palette colour of key; a null key takes the first colour. */
    public int a(Object key) {
        int hash = key == null ? 0 : key.hashCode();
        return colors[(hash & 0x7fffffff) % colors.length];
    }
}
