/*
 * Starts a loopback server on port 9999, lets SocketSender connect and send one request, and
 * checks the 43 bytes received: a 24-byte ASCII prefix, 16 bytes that must not all be zero, and a
 * 3-byte tail.
 */
package v3.venus.sender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;

public class SocketSenderTest {

    @Test
    public void sendsTheInitKeyFrameAsRawBytes() throws Exception {
        try (ServerSocket server = new ServerSocket(9999, 1, InetAddress.getLoopbackAddress())) {
            // The 10 s timeouts on accept and read make the test fail instead of hanging.
            server.setSoTimeout(10000);
            SocketSender sender = new SocketSender();
            sender.hello(new SenderCtx());
            sender.sendRequest();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(10000);
                // Reads until the stream ends; bye() in finally runs even when reading throws.
                socket.getInputStream().transferTo(got);
            } finally {
                sender.bye();
            }
            byte[] frame = got.toByteArray();
            assertEquals(43, frame.length);
            assertArrayEquals("$INIT_KEY123456789ABCDEF".getBytes(), Arrays.copyOfRange(frame, 0, 24));
            assertFalse("the AES key is all zero", Arrays.equals(new byte[16], Arrays.copyOfRange(frame, 24, 40)));
            assertArrayEquals(new byte[] {(byte) 0xF0, 0x1C, (byte) 0xF0}, Arrays.copyOfRange(frame, 40, 43));
        }
    }
}
