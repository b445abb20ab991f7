/*
 * Stand-in for the meter's firmware ports (TCP 550, the bootloader, and TCP 80, the Wi-Fi module
 * that hands the link to the bootloader), as business/FirmwareUpdateClient talks to them.
 * Every frame is a command byte, two length bytes (big endian) and that many payload bytes; the
 * meter answers each one in a single frame of the same shape, whose first payload byte 0x25
 * confirms it (0x15 refuses it), except the version and reset frames:
 *
 *   0x01 read version          []                  -> [0x01 0 7 "x.y.zzz"]
 *   0x02 write boot flag       [flag]              -> ack  (0x65 boot the new image at the
 *                                                           next reset, 0x87 normal boot)
 *   0x06 write external flash  [pos4 len4 data]    -> ack  (refused when len4 is not the data
 *                                                           length or the data leaves the flash)
 *   0x08 new firmware position [pos4]              -> ack
 *   0x09 reset                 []                  -> no answer; the meter restarts
 *   0x0B CRC of external flash [start4 size4]      -> [0x0B 0 3 0x25 crcLow crcHigh]
 *   0x0D read backup position  []                  -> [0x0D 0 5 0x25 pos4]
 *   0x0E write backup position [pos4]              -> ack
 *   0x10 change port           [port2]             -> ack  (0x0226: open the bootloader port
 *                                                           550; 0x0050: back to port 80)
 *
 * The CRC is the app's: the one's complement of the 16-bit sum of big-endian words, carries folded.
 * At a reset with the boot flag at 0x65 the meter boots the image written since the last 0x08:
 * its version is the first "d.d.ddd" text in it (an image without one is refused and the old
 * firmware keeps running).
 */
package standin.meter;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Bootloader {

    static final int FLASH_SIZE = 0x200000;
    static final int ACK = 0x25;
    static final int NAK = 0x15;
    static final int BOOT_NEW_IMAGE = 0x65;
    static final int BOOT_NORMAL = 0x87;
    static final Pattern VERSION = Pattern.compile("[0-9]\\.[0-9]\\.[0-9]{3}");

    private final Meter meter;
    private final ServerSocket socket550;
    private final ServerSocket socket80;

    private final byte[] flash = new byte[FLASH_SIZE];
    private long backupPosition = 0;
    private long newPosition = -1;
    private long imageLength = 0;
    private int bootFlag = BOOT_NORMAL;
    private int modulePort = 80;

    Bootloader(Meter meter, InetAddress address, int port550, int port80) throws IOException {
        this.meter = meter;
        Arrays.fill(flash, (byte) 0xFF);
        socket550 = new ServerSocket(port550, 50, address);
        socket80 = new ServerSocket(port80, 50, address);
        listen(socket550);
        listen(socket80);
    }

    int getPort550() {
        return socket550.getLocalPort();
    }

    int getPort80() {
        return socket80.getLocalPort();
    }

    void close() {
        try {
            socket550.close();
            socket80.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private void listen(ServerSocket server) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread c = new Thread(() -> serve(s), "meter-tcp-" + server.getLocalPort());
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "meter-accept-" + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                int command = in.read();
                if (command < 0) {
                    return;
                }
                byte[] payload = new byte[in.readUnsignedShort()];
                in.readFully(payload);
                byte[] answer = answer(command, payload);
                if (answer == null) {
                    return;
                }
                out.write(answer);
                out.flush();
            }
        } catch (EOFException e) {
            // the app closed the link in the middle of a frame
        } catch (IOException e) {
            // link lost
        }
    }

    private static long fourBytes(byte[] b, int at) {
        return ((b[at] & 0xFFL) << 24) | ((b[at + 1] & 0xFFL) << 16) | ((b[at + 2] & 0xFFL) << 8) | (b[at + 3] & 0xFFL);
    }

    private static byte[] frame(int command, int... payload) {
        byte[] f = new byte[3 + payload.length];
        f[0] = (byte) command;
        f[1] = (byte) (payload.length >> 8);
        f[2] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            f[3 + i] = (byte) payload[i];
        }
        return f;
    }

    private static byte[] ack(int command, boolean ok) {
        return frame(command, ok ? ACK : NAK);
    }

    /** The answer to one frame; null for a reset, after which the meter drops the link. */
    synchronized byte[] answer(int command, byte[] p) {
        switch (command) {
            case 0x01: {
                byte[] v = String.format("%-7.7s", meter.get("softVersion")).getBytes(StandardCharsets.US_ASCII);
                byte[] f = frame(0x01, new int[7]);
                System.arraycopy(v, 0, f, 3, 7);
                return f;
            }
            case 0x02:
                if (p.length != 1 || ((p[0] & 0xFF) != BOOT_NEW_IMAGE && (p[0] & 0xFF) != BOOT_NORMAL)) {
                    return ack(command, false);
                }
                bootFlag = p[0] & 0xFF;
                return ack(command, true);
            case 0x06: {
                if (p.length < 8 || fourBytes(p, 4) != p.length - 8) {
                    return ack(command, false);
                }
                long position = fourBytes(p, 0);
                if (position + p.length - 8 > FLASH_SIZE) {
                    return ack(command, false);
                }
                System.arraycopy(p, 8, flash, (int) position, p.length - 8);
                if (newPosition >= 0) {
                    imageLength = Math.max(imageLength, position + p.length - 8 - newPosition);
                }
                return ack(command, true);
            }
            case 0x08:
                if (p.length != 4 || fourBytes(p, 0) >= FLASH_SIZE) {
                    return ack(command, false);
                }
                newPosition = fourBytes(p, 0);
                imageLength = 0;
                return ack(command, true);
            case 0x09:
                reset();
                return null;
            case 0x0B: {
                if (p.length != 8 || fourBytes(p, 0) + fourBytes(p, 4) > FLASH_SIZE) {
                    return ack(command, false);
                }
                int crc = crc((int) fourBytes(p, 0), (int) fourBytes(p, 4));
                return frame(command, ACK, crc & 0xFF, (crc >> 8) & 0xFF);
            }
            case 0x0D:
                return frame(command, ACK, (int) (backupPosition >> 24), (int) (backupPosition >> 16),
                        (int) (backupPosition >> 8), (int) backupPosition);
            case 0x0E:
                if (p.length != 4 || fourBytes(p, 0) >= FLASH_SIZE) {
                    return ack(command, false);
                }
                backupPosition = fourBytes(p, 0);
                return ack(command, true);
            case 0x10:
                if (p.length != 2) {
                    return ack(command, false);
                }
                modulePort = ((p[0] & 0xFF) << 8) | (p[1] & 0xFF);
                return ack(command, true);
            default:
                return ack(command, false);
        }
    }

    /** The one's complement of the sum of the 16-bit big-endian words, carries folded in twice. */
    int crc(int start, int size) {
        long sum = 0;
        for (int i = 0; i < size / 2; i++) {
            sum += ((flash[start + 2 * i] & 0xFF) << 8) | (flash[start + 2 * i + 1] & 0xFF);
        }
        sum = (sum >> 16) + (sum & 0xFFFF);
        sum = (sum >> 16) + (sum & 0xFFFF);
        return (int) (~sum & 0xFFFF);
    }

    private void reset() {
        if (bootFlag == BOOT_NEW_IMAGE && newPosition >= 0) {
            String image = new String(flash, (int) newPosition, (int) imageLength, StandardCharsets.ISO_8859_1);
            Matcher m = VERSION.matcher(image);
            if (m.find()) {
                meter.set("softVersion", m.group());
            }
        }
        newPosition = -1;
        imageLength = 0;
        meter.restart();
    }
}
