package v3.venus.sender;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class SocketSenderTest {

    @Test
    public void sendsTheInitKeyFrameAsRawBytes() throws Exception {
        try (ServerSocket server = new ServerSocket(9999, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(10000);
            SocketSender sender = new SocketSender();
            sender.hello(new SenderCtx());
            sender.sendRequest();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(10000);
                socket.getInputStream().transferTo(got);
            } finally {
                sender.bye();
            }
            ByteArrayOutputStream want = new ByteArrayOutputStream();
            want.write("$INIT_KEY123456789ABCDEF".getBytes());
            want.write(new byte[16]);
            want.write(new byte[] {(byte) 0xF0, 0x1C, (byte) 0xF0});
            assertArrayEquals(want.toByteArray(), got.toByteArray());
        }
    }
}
