/*
 * Sends one raw byte frame over a Netty TCP client and logs the reply. hello must run first,
 * because it stores the log id and builds the event loop group and the bootstrap that sendRequest
 * connects with. bye shuts that group down. initBoot sets the socket options, and initChannel
 * builds the pipeline: logging, then the HTTP client codec, then aggregation, then a handler that
 * closes the connection after the first reply or any error.
 */
package v3.venus.sender;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObject;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;

import java.security.SecureRandom;

import mecury.log.Log;

public class SocketSender {

    /**
     * Built in hello and null until then, so sendRequest must not run before hello.
     */
    protected Bootstrap bootstrap;

    protected String logId;

    /**
     * Owned by this sender; bye shuts it down and waits for it.
     */
    protected EventLoopGroup workerGroup;


    public void hello(final SenderCtx ctx) throws Exception{
        this.logId = ctx.logId();
        this.workerGroup = new NioEventLoopGroup();
        // With the default SenderCtx the connect timeout is 10000 ms; a connect that exceeds it
        // fails inside sendRequest's sync.
        this.bootstrap = initBoot(this.workerGroup)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS,ctx.connectTimeoutMillis())
                .handler(initChannel(ctx));

        Log.info(logId,"++++++++++++++++ NettySocketSender [ "+this.bootstrap+" ] is init");
    }


    public void bye() {
        try{
            // sync blocks until the event loop threads finish; any failure is only printed, so bye
            // never throws.
            workerGroup.shutdownGracefully().sync();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected Bootstrap initBoot(EventLoopGroup workerGroup){
        Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(workerGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.WRITE_BUFFER_HIGH_WATER_MARK,64 * 10240)
                .option(ChannelOption.SO_SNDBUF, 1024 * 1024)
                .option(ChannelOption.SO_RCVBUF, 1024 * 1024)
                .option(ChannelOption.TCP_NODELAY, true);
        return bootstrap;
    }

    protected ChannelHandler initChannel(final SenderCtx ctx){
        return new ChannelInitializer <SocketChannel>() {
            @Override
            protected void initChannel (SocketChannel ch) throws Exception {
                ch.pipeline()
                        .addLast("log",new LoggingHandler(LogLevel.DEBUG))
                        .addLast("codec", new HttpClientCodec())
                        .addLast("aggregator", new HttpObjectAggregator(1024*1024))
                        .addLast("handler",new SimpleChannelInboundHandler<HttpObject>() {
                            @Override
                            public void exceptionCaught(ChannelHandlerContext ctx,Throwable cause)throws Exception{
                                // Closes the connection on any pipeline error.
                                ctx.close();
                                Log.err("test","receive err",cause);
                            }
                            @Override
                            protected void channelRead0(ChannelHandlerContext ctx, HttpObject httpObject) throws Exception {
                                Log.debug("test","::::::::::::::> response msg\n"+httpObject.toString());
                                // Closing after the first aggregated message means each connection
                                // handles only one reply.
                                ctx.close();
                            }
                        });

            }
        };
    }

    public void sendRequest(){
        ChannelFuture cf = null;
        try{
            // Blocks until connected; any failure, including the connect timeout, returns silently
            // with nothing sent.
            cf = bootstrap.connect("127.0.0.1",9999).sync();
        }catch (Exception e){
            return;
        }
        // marker, then 15 ASCII bytes, a random 16-byte AES key and the payload bytes
        ByteBuf msg = Unpooled.buffer();
        msg.writeBytes("$INIT_KEY".getBytes());

        msg.writeBytes("123456789ABCDEF".getBytes());
        byte[] aes = new byte[16];
        // A new SecureRandom fills the key on each call; the key is written only into the frame
        // and is not kept.
        new SecureRandom().nextBytes(aes);
        msg.writeBytes(aes);
        // All text parts are ASCII, so each character is one byte: 9 + 15 + 16 + 3 = 43 bytes in
        // total.
        msg.writeBytes(new byte[]{(byte)0xF0,(byte)0x1C,(byte)0xF0});

        Channel ch = cf.channel();
        // Written from the codec's place, so the raw bytes pass only the handlers before it.
        ch.pipeline().context("codec").writeAndFlush(msg);
        // close is not awaited, so the method can return while the flush and close are still
        // pending on the event loop.
        ch.close();
    }

}
