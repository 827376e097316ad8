/*
 * Stand-in for the app's backend, written from the app's calls. One program on 127.0.0.1 and one
 * port: REST under /dating_app/v1/ (Api), uploaded files under /uploads/, and Socket.IO under
 * /socket.io/ (Chats), all sharing the state in memory (Store).
 *
 * Run: java -cp <classes and netty-socketio 2.0.14 with its dependencies> backend.BackendServer
 * with -Dbackend.port=N (default 8090).
 */
package backend;

import backend.Api.Refused;
import backend.Store.Upload;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.handler.ClientHead;
import com.corundumstudio.socketio.protocol.Packet;
import com.corundumstudio.socketio.protocol.PacketType;
import com.corundumstudio.socketio.transport.NamespaceClient;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BackendServer {

    static final String HOST = "127.0.0.1";
    static final String API = "/dating_app/v1/";
    static final String FILES = "/uploads/";

    private final int port;
    private final Store db;
    private final Api api;
    private final Chats chats;
    private final SocketIOServer io;
    private final ObjectMapper json = new ObjectMapper();

    private BackendServer(int port) {
        this.port = port;
        db = new Store("http://" + HOST + ":" + port);
        api = new Api(db);
        chats = new Chats(db);
        Configuration config = new Configuration();
        config.setHostname(HOST);
        config.setPort(port);
        config.setMaxHttpContentLength(64 * 1024 * 1024);
        config.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(config);
        io.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(PACKET_HANDLER, "rest", new Http());
            }
        });
        io.addEventListener("req", Map.class, (client, data, ack) -> {
            synchronized (db) {
                chats.request(client, data);
            }
        });
        io.addDisconnectListener(client -> {
            synchronized (db) {
                chats.disconnected(client);
            }
        });
        io.addPingListener(BackendServer::whileUpgrading);
        io.start();
    }

    /**
     * A ping while the client still polls is its websocket probe. netty-socketio answers the pending
     * poll with one NOOP, so that the client pauses polling; a client that polled again before the
     * probe's answer waits on that poll until the upgrade times out (10 s) and the server drops it.
     * As engine.io does, the polls get a NOOP every 100 ms until the client has upgraded.
     */
    private static void whileUpgrading(SocketIOClient client) {
        ClientHead head = ((NamespaceClient) client).getBaseClient();
        if (head.getCurrentTransport() != Transport.POLLING) {
            return;
        }
        Thread noops = new Thread(() -> {
            for (int i = 0; i < 100 && head.getCurrentTransport() == Transport.POLLING && head.isConnected(); i++) {
                if (head.getPacketsQueue(Transport.POLLING).isEmpty()) {
                    head.send(new Packet(PacketType.NOOP, head.getEngineIOVersion()), Transport.POLLING);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        noops.setDaemon(true);
        noops.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port, which port() then reports. */
    public static BackendServer start(int port) {
        if (port == 0) {
            try (ServerSocket s = new ServerSocket()) {
                s.bind(new InetSocketAddress(HOST, 0));
                port = s.getLocalPort();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return new BackendServer(port);
    }

    public int port() {
        return port;
    }

    public void stop() {
        io.stop();
    }

    public static void main(String[] args) {
        BackendServer server = start(Integer.getInteger("backend.port", 8090));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("backend: REST http://" + HOST + ":" + server.port() + API
                + ", Socket.IO http://" + HOST + ":" + server.port());
    }

    /** Answers the REST and file requests; passes every other request on to Socket.IO. */
    private final class Http extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            String path = msg instanceof FullHttpRequest r ? new QueryStringDecoder(r.uri()).path() : "";
            if (!path.startsWith(API) && !path.startsWith(FILES)) {
                ctx.fireChannelRead(msg);
                return;
            }
            FullHttpRequest req = (FullHttpRequest) msg;
            try {
                FullHttpResponse res;
                if (path.startsWith(FILES)) {
                    res = file(req, path.substring(FILES.length()));
                } else if (req.method() != HttpMethod.POST) {
                    res = response(HttpResponseStatus.METHOD_NOT_ALLOWED, "text/plain", "POST only".getBytes());
                } else {
                    res = response(HttpResponseStatus.OK, "application/json", json.writeValueAsBytes(call(req, path.substring(API.length()))));
                }
                boolean keep = HttpUtil.isKeepAlive(req);
                HttpUtil.setKeepAlive(res, keep);
                ctx.writeAndFlush(res).addListener(keep ? ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE : ChannelFutureListener.CLOSE);
            } finally {
                req.release();
            }
        }
    }

    private static FullHttpResponse response(HttpResponseStatus status, String type, byte[] body) {
        FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, Unpooled.wrappedBuffer(body));
        res.headers().set(HttpHeaderNames.CONTENT_TYPE, type);
        res.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, body.length);
        return res;
    }

    private FullHttpResponse file(FullHttpRequest req, String name) {
        Upload up;
        synchronized (db) {
            up = db.files.get(name);
        }
        if (up == null || req.method() != HttpMethod.GET) {
            return response(HttpResponseStatus.NOT_FOUND, "text/plain", "Not found".getBytes());
        }
        String type = up.type();
        if (type == null || type.endsWith("*")) {
            type = URLConnection.guessContentTypeFromName(name);
        }
        return response(HttpResponseStatus.OK, type == null ? "application/octet-stream" : type, up.bytes());
    }

    /** Reads the request keys (JSON body, or the "data" part of a multipart body) and runs the endpoint. */
    private Map<String, Object> call(FullHttpRequest req, String name) {
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            Map<String, String> in = new LinkedHashMap<>();
            List<Upload> files = new ArrayList<>();
            String body = req.content().toString(StandardCharsets.UTF_8);
            if (HttpPostRequestDecoder.isMultipart(req)) {
                HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), req);
                try {
                    body = "";
                    for (InterfaceHttpData part : decoder.getBodyHttpDatas()) {
                        if (part instanceof FileUpload f) {
                            files.add(new Upload(f.getFilename(), ByteBufUtil.getBytes(f.content()), f.getContentType()));
                        } else if (part instanceof Attribute a && a.getName().equals("data")) {
                            body = a.getValue();
                        }
                    }
                } finally {
                    decoder.destroy();
                }
            }
            if (!body.isBlank()) {
                Map<?, ?> keys = json.readValue(body, Map.class);
                for (Map.Entry<?, ?> e : keys.entrySet()) {
                    if (e.getValue() != null) {
                        // Gson writes the fields of the app's models; thirdpartyId and photo_Id become thirdparty_id and photo_id.
                        String key = String.valueOf(e.getKey()).replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
                        in.put(key, String.valueOf(e.getValue()));
                    }
                }
            }
            Object data;
            synchronized (db) {
                data = api.call(name, in, files);
            }
            out.put("ResponseCode", 1);
            out.put("ResponseMsg", "success");
            out.put("ResponseData", data);
        } catch (Refused e) {
            out.put("ResponseCode", e.code);
            out.put("ResponseMsg", e.getMessage());
            out.put("ResponseData", e.getMessage());
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            out.put("ResponseCode", 0);
            out.put("ResponseMsg", "Bad request");
            out.put("ResponseData", "Bad request: " + e.getMessage());
        }
        return out;
    }
}
