/*
 * Drives a device's firmware update over a raw TCP socket with a binary request/reply protocol. A
 * caller sets the device, opens the shared socket with connect or connectNewModule, issues command
 * methods, then calls disconnect. Most frames are an opcode byte, two bytes matching the payload
 * length, then the payload. For example, writeNewFWPosition sends 08 00 04 plus four pointer
 * bytes. Each command does a single write and at most one read into a fixed-size buffer. Only the
 * flag and writeExternal replies are checked, and the read methods decode fixed byte offsets.
 */
package com.velvivia.senseye.business;

import android.util.Log;

import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

public class FirmwareUpdateClient {

  /**
   * connectNewModule uses this port and connect uses DEFAULT_UPDATE_PORT; either can be overridden
   * by its system property.
   */
  private static final int AUX_UPDATE_PORT = 80;
  private static final int DEFAULT_UPDATE_PORT = 550;

  private static final String TAG = "FirmwareUpdateClient";

  private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

  /**
   * Limits only the TCP connect. No read timeout is set, so every socketInputStream.read blocks
   * until data arrives or the peer closes.
   */
  private static final int WIBEEE_CONNECTION_TIMEOUT_MS = 5000;

  /**
   * Both change-port frames use the usual header, an opcode followed by 00 02, then a two-byte
   * payload.
   */
  private static final byte[] CHANGE_PORT_COMMAND_INIT = {
      0x10, 0x00, 0x02, 0x02, 0x26
  };

  private static final byte[] CHANGE_PORT_COMMAND_FINAL = {
      0x10, 0x00, 0x02, 0x00, 0x50
  };

  private Device device;

  /**
   * The streams are null until connect or connectNewModule succeeds, so every command method needs
   * one of them called first.
   */
  private OutputStream socketOutputStream;
  private InputStream socketInputStream;

  private Socket socket;

  public Device getDevice() {
    return device;
  }

  public void connect() throws IOException {
    Log.d(TAG, "connect");
    // device.getIp() is evaluated as the default even when the host property is set, so setDevice
    // must have been called. Anything after the first ':' of the formatted address is dropped, so
    // a "host:port" value connects to the host only.
    String ip = ApplicationUtils.formatIp(System.getProperty(Constants.WIBEEE_HOST_PROPERTY, device.getIp())).split(":")[0];


    Log.d(TAG, "connect: address: " + ip + " port: " + DEFAULT_UPDATE_PORT);

    InetAddress a = InetAddress.getByName(ip);
    // Integer.getInteger falls back to 550 when the property is absent or not a number; the log
    // line above always prints the default.
    InetSocketAddress address = new InetSocketAddress(a, Integer.getInteger(Constants.WIBEEE_PORT_550_PROPERTY, DEFAULT_UPDATE_PORT));

    socket = new Socket();
    socket.connect(address, WIBEEE_CONNECTION_TIMEOUT_MS);
    socketOutputStream = socket.getOutputStream();
    socketInputStream = socket.getInputStream();

    Log.d(TAG, "connect: connection opened");
  }

  public void connectNewModule() throws IOException {
    Log.d(TAG, "connect");
    String ip = ApplicationUtils.formatIp(System.getProperty(Constants.WIBEEE_HOST_PROPERTY, device.getIp())).split(":")[0];


    Log.d(TAG, "connect: address: " + ip + " port: " + AUX_UPDATE_PORT);

    InetAddress a = InetAddress.getByName(ip);
    InetSocketAddress address = new InetSocketAddress(a, Integer.getInteger(Constants.WIBEEE_PORT_80_PROPERTY, AUX_UPDATE_PORT));

    socket = new Socket();
    socket.connect(address, WIBEEE_CONNECTION_TIMEOUT_MS);
    socketOutputStream = socket.getOutputStream();
    socketInputStream = socket.getInputStream();

    Log.d(TAG, "connect: connection opened");
  }
  public void sendCommandChangePort() throws IOException {
    Log.d(TAG, "ChangePort");
    socketOutputStream.write(CHANGE_PORT_COMMAND_INIT);

    // The reply is only logged. The log shows all 10 buffer bytes, so a shorter reply appears
    // padded with \x00.
    byte[] buffer = new byte[10];
    int numberOfBytes = socketInputStream.read(buffer);
    if (numberOfBytes > 0) {
      Log.d(TAG, "ChangePort INIT. Response: " + byteArrayToHexString(buffer));
    }

  }
  public void sendCommandChangePortFinally() throws IOException {
    Log.d(TAG, "ChangePort");
    socketOutputStream.write(CHANGE_PORT_COMMAND_FINAL);

    byte[] buffer = new byte[10];
    int numberOfBytes = socketInputStream.read(buffer);
    if (numberOfBytes > 0) {
      Log.d(TAG, "ChangePort FINAL. Response: " + byteArrayToHexString(buffer));
    }

  }
  /**
   * Socket.isConnected stays true after close, so this returns true even after disconnect.
   */
  public boolean isConnected() {
      if (socket!= null){
          return socket.isConnected();
      }else{
          return false;
      }

  }

  public void setDevice(Device device) {
    this.device = device;
  }


  /**
   * Sends a checkVersion command, waits for the answer and returns the device version
   * read from it.
   *
   */
  public String checkVersion() throws Exception {
    Log.d(TAG, "checkVersion: Retrieving device version");

    byte[] command = {
        0x01, 0x00, 0x00
    };
    socketOutputStream.write(command);

    byte[] buffer = new byte[100];
    socketInputStream.read(buffer);
    StringBuilder version =  new StringBuilder();
    // Bytes 3 to 9 are taken as seven single-byte characters, after what the code treats as a
    // three-byte reply header.
    for (int i = 3; i <10 ; i++) {
      version.append((char)buffer[i]);
    }
    Log.d(TAG, "checkVersion: current version: " + version.toString());
    return version.toString();
  }

  public long readBackupPosition() throws Exception {

    byte[] command = {
        0x0D, 0x00, 0x00
    };
    socketOutputStream.write(command);
    byte[] buffer = new byte[10];
    int numberOfBytes = socketInputStream.read(buffer);
    if (numberOfBytes > 0) {
      Log.d(TAG, "readBackupPosition.Recibido: " + byteArrayToHexString(buffer));
    }
    // Bytes 4 to 7 form a big-endian unsigned 32-bit value; the long cast on byte 4 keeps values
    // of 0x80000000 and above positive. For example, 00 01 02 03 gives 66051.
    return ((buffer[7] & 0xFF) + ((buffer[6] & 0xFF) << 8) + ((buffer[5] & 0xFF) << 16)
        + ((long) (buffer[4] & 0xFF) << 24));

  }

  public void reset() throws Exception {
    Log.d(TAG, "reset: Resetting device");

    byte[] command = {
        0x09, 0x00, 0x00
    };
    // No reply is read for this command.
    socketOutputStream.write(command);
  }

  public void writeFlagEnabled() throws Exception {
    Log.d(TAG, "writeFlagEnabled: Changing Write Flag Boot to disabled");

    ByteArrayOutputStream os = new ByteArrayOutputStream();
    // A frame with one payload byte. It differs from writeFlagDisabled only in that byte (0x87
    // here, 0x65 there).
    os.write(2);
    os.write(0);
    os.write(1);
    os.write(0x87);

    socketOutputStream.write(os.toByteArray());

    byte[] buffer = new byte[4];
    // read returns -1 at end of stream, which leads to the exception. A partial reply of fewer
    // than 4 bytes leaves byte 3 zero, and assertValidSocketResponse then rejects it.
    int numberOfBytes = socketInputStream.read(buffer);
    if (numberOfBytes > 0) {
      assertValidSocketResponse(buffer);
    } else {
      throw new Exception("Connection closed before the confirmation");
    }
  }

  public void writeFlagDisabled() throws Exception {
    Log.d(TAG, "writeFlagDisabled: Changing Write Flag Boot to disabled");

    ByteArrayOutputStream os = new ByteArrayOutputStream();
    os.write(2);
    os.write(0);
    os.write(1);
    os.write(0x65);

    socketOutputStream.write(os.toByteArray());

    byte[] buffer = new byte[4];
    int numberOfBytes = socketInputStream.read(buffer);
    if (numberOfBytes > 0) {
      assertValidSocketResponse(buffer);
    } else {
      throw new Exception("Connection closed before the confirmation");
    }
  }

  public void writeExternal(int sector, long position, byte[] buffer,
      byte[] crc) throws Exception {

    // The frame is opcode 06, the sector as two big-endian bytes, the position as four, then the
    // data and the CRC as given. For example, sector 3 at position 0x1000 starts 06 00 03 00 00 10
    // 00. The whole frame goes out in one write.
    ByteArrayOutputStream os = new ByteArrayOutputStream();

    os.write(6);
    os.write(numberToTwoBytes(sector));
    os.write(numberToFourBytes(position));
    os.write(buffer);
    os.write(crc);

    socketOutputStream.write(os.toByteArray());
    byte[] receiveBuffer = new byte[4];
    int numberOfBytes = socketInputStream.read(receiveBuffer);

    if (numberOfBytes > 0) {
      assertValidSocketResponse(receiveBuffer);
    } else {
      throw new Exception("Connection closed before the confirmation");
    }
  }

  private void assertValidSocketResponse(byte[] buffer) throws Exception {

    // Only the length and byte 3 decide validity; the other three reply bytes are logged but not
    // checked.
    if (buffer == null || buffer.length < 4) {
      throw new Exception("Received frame not valid: " + byteArrayToHexString(buffer));
    }

    Log.d(TAG, "assertValidSocketResponse." + "Recibido: " + byteArrayToHexString(buffer));

    Log.d(TAG, "assertValidSocketResponse: confirmation " + buffer[3]);

    // Byte 3 holds the confirmation code
    if (buffer[3] != 0x25) {
      throw new Exception("Received frame not valid: " + byteArrayToHexString(buffer));
    }


  }

  /**
   * Sends opcode 08 with a 4-byte big-endian pointer. The reply is only logged, so a device
   * rejection goes unnoticed here.
   */
  public void writeNewFWPosition(long FMFPTR) throws Exception {

    ByteArrayOutputStream os = new ByteArrayOutputStream();

    os.write(8);
    os.write(0);
    os.write(4);
    os.write(numberToFourBytes(FMFPTR));

    Log.d(TAG, "writeNewFWPosition.send: " + byteArrayToHexString(os.toByteArray()));

    socketOutputStream.write(os.toByteArray());
    byte[] receiveBuffer = new byte[10];
    int numberOfBytes = socketInputStream.read(receiveBuffer);

    if (numberOfBytes > 0) {
      Log.d(TAG, "writeNewFWPosition.Recibido: " + byteArrayToHexString(receiveBuffer));
    }
  }

  /**
   * Asks the device for a checksum over blockSize bytes starting at startAddress, both sent as
   * 4-byte big-endian fields.
   */
  public int cRCexternal(long startAddress, long blockSize) throws Exception {

    ByteArrayOutputStream os = new ByteArrayOutputStream();

    os.write(11);
    os.write(0);
    os.write(8);
    os.write(numberToFourBytes(startAddress));
    os.write(numberToFourBytes(blockSize));
    socketOutputStream.write(os.toByteArray());

    byte[] receiveBuffer = new byte[6];
    int numberOfBytes = socketInputStream.read(receiveBuffer);

    if (numberOfBytes > 0) {
      Log.d(TAG, "cRCexternal.Recibido: " + byteArrayToHexString(receiveBuffer));
    }

    // Unlike the big-endian request fields, the result is little-endian in reply bytes 4 and 5.
    // For example, 34 12 gives 0x1234 = 4660. A short read leaves these bytes zero.
    return (receiveBuffer[4]& 0x000000FF)  + ((receiveBuffer[5] & 0x000000FF)<< 8 ) ;

  }

  /**
   * Sends opcode 0x0E with the pointer in four big-endian bytes. This is the same frame that
   * writeBackupPosition2 builds with ByteBuffer.
   */
  public void writeBackupPosition(long secondPointer) throws Exception {

    ByteArrayOutputStream os = new ByteArrayOutputStream();

    os.write(14);
    os.write(0);
    os.write(4);
    os.write(numberToFourBytes(secondPointer));
    socketOutputStream.write(os.toByteArray());

    byte[] receiveBuffer = new byte[6];
    int numberOfBytes = socketInputStream.read(receiveBuffer);

    if(numberOfBytes > 0) {

      Log.d(TAG, "writeBackupPosition.Recibido: " + byteArrayToHexString(receiveBuffer));
    }

  }

  public void writeBackupPosition2(long position) throws Exception {

    Log.d(TAG, "writeBackupPosition: Writing new backup position: " + position);

    // Seven bytes: the three-byte header plus a four-byte int. ByteBuffer defaults to big-endian,
    // so the bytes match numberToFourBytes, and the int cast keeps the low 32 bits.
    ByteBuffer buffer = ByteBuffer.allocate(7);
    buffer.put(new byte[]{0x0E, 0x00, 0x04});

    buffer.putInt((int) position);

    socketOutputStream.write(buffer.array());

    byte[] receiveBuffer = new byte[10];
    int numberOfBytes = socketInputStream.read(receiveBuffer);
    if (numberOfBytes > 0) {
      Log.d(TAG, "writeBackupPosition.Recibido: " + byteArrayToHexString(receiveBuffer));
    }

  }

  private static String byteArrayToHexString(byte[] bytes) {
    // Each byte becomes four characters, a backslash, 'x' and two uppercase hex digits. For
    // example, {0x25, 0x0A} gives \x25\x0A.
    char[] hexChars = new char[bytes.length * 4];
    for (int j = 0; j < bytes.length; j++) {
      int v = bytes[j] & 0xFF;
      hexChars[j * 4] = '\\';
      hexChars[j * 4 + 1] = 'x';
      hexChars[j * 4 + 2] = HEX_ARRAY[v >>> 4];
      hexChars[j * 4 + 3] = HEX_ARRAY[v & 0x0F];
    }

    return new String(hexChars);
  }

  /**
   * Keeps only the low 16 bits, high byte first. For example, 0x10203 gives 02 03.
   */
  private byte[] numberToTwoBytes(long number) {

    ByteBuffer buffer = ByteBuffer.allocate(Short.BYTES);
    buffer.put((byte) (number >> 8));
    buffer.put((byte) number);

    return buffer.array();
  }

  public long twoBytesToNumber(byte[] bytes) {

    // bytes may hold at most two elements, since six zeros are already in the 8-byte buffer and
    // put would overflow.
    ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);   //Long size is in bytes
    buffer.put((byte) 0);
    buffer.put((byte) 0);
    buffer.put((byte) 0);
    buffer.put((byte) 0);
    buffer.put((byte) 0);
    buffer.put((byte) 0);

    buffer.put(bytes);
    buffer.flip();
    // The result uses only bytes[0] as high and bytes[1] as low. For example, 01 02 gives 258.
    return ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);

  }

  /**
   * Keeps the low 32 bits, most significant first. For example, 0x12345678 gives 12 34 56 78.
   */
  public byte[] numberToFourBytes(long number) {

    ByteBuffer buffer = ByteBuffer.allocate(4);
    buffer.put((byte) (number >> 24));
    buffer.put((byte) (number >> 16));
    buffer.put((byte) (number >> 8));
    buffer.put((byte) number);

    return buffer.array();
  }


  public void disconnect() {
    Log.d(TAG, "disconnect");
    // Closing the socket also closes its streams. Errors are logged, not thrown, and nothing
    // happens before connect or after an earlier close. The fields are not cleared.
    if (socket != null && !socket.isClosed()) {
      try {
          socket.close();
      } catch (IOException e) {
        Log.e(TAG, "close: Error closing socket", e);
      }
    }
  }


}
