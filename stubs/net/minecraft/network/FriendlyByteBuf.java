// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/** Bytes written in order, then read back in the same order. */
public class FriendlyByteBuf {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private DataInputStream in;

    /**
     * A buffer made empty can only be written and one made from bytes can only be read, unlike the
     * game's buffer, which reads back what was written to it.
     */
    public FriendlyByteBuf() {}
    public FriendlyByteBuf(byte[] data) { in = new DataInputStream(new ByteArrayInputStream(data)); }

    public byte[] toByteArray() { return bytes.toByteArray(); }

    public interface Write { void run() throws IOException; }
    public interface Read<T> { T run() throws IOException; }
    private void write(Write w) { try { w.run(); } catch (IOException e) { throw new UncheckedIOException(e); } }
    private <T> T read(Read<T> r) { try { return r.run(); } catch (IOException e) { throw new IllegalStateException("Paquet tronqué", e); } }

    /** Refuses a string longer than maxLength characters, as the game does. */
    public void writeUtf(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("Chaîne trop longue (" + s.length() + " caractères, " + maxLength + " au plus)");
        write(() -> { byte[] b = s.getBytes(java.nio.charset.StandardCharsets.UTF_8); writeVarInt(b.length); out.write(b); });
    }
    public String readUtf() { return read(() -> new String(in.readNBytes(readVarInt()), java.nio.charset.StandardCharsets.UTF_8)); }
    public void writeBoolean(boolean v) { write(() -> out.writeBoolean(v)); }
    public boolean readBoolean() { return read(in::readBoolean); }
    public void writeLong(long v) { write(() -> out.writeLong(v)); }
    public long readLong() { return read(in::readLong); }
    public void writeFloat(float v) { write(() -> out.writeFloat(v)); }
    public float readFloat() { return read(in::readFloat); }
    /** Seven bits a byte, high bit set while more follow. */
    public void writeVarLong(long value) { write(() -> { long v = value; while ((v & ~0x7FL) != 0) { out.writeByte((int) (v & 0x7F) | 0x80); v >>>= 7; } out.writeByte((int) v); }); }
    public long readVarLong() { return read(() -> { long v = 0; int shift = 0; byte b; do { b = in.readByte(); v |= (long) (b & 0x7F) << shift; shift += 7; } while ((b & 0x80) != 0); return v; }); }
    public void writeVarInt(int v) { writeVarLong(v & 0xFFFFFFFFL); }
    /**
     * Accepts a VarInt of any byte count and keeps the low 32 bits, whereas the game refuses one
     * longer than five bytes.
     */
    public int readVarInt() { return (int) readVarLong(); }
}
