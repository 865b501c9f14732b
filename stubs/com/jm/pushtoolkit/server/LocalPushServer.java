// Stand-in for the maker's push server (a server that can't be had): a small working replacement
// on 127.0.0.1, handing HTTPS and the WebSocket on to OkHttp's MockWebServer. It answers the
// JSON-RPC call utils.client.getServerAddrConfig with its own push URL, accepts the socket only
// with the push token it was given (else closes it with 4401), answers each "ping" with a "pong",
// records every frame the client sends, and sends the frames and close codes a run gives it
// (frames given while no client is connected are kept until one connects).
// Its certificate (for 127.0.0.1) is trusted by this JVM while the server runs.
package com.jm.pushtoolkit.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class LocalPushServer {
    private static final String HOST = "127.0.0.1";
    private static final String PASSWORD = "pushpass";
    // PKCS12 key store: an EC key and a self-signed certificate for IP 127.0.0.1.
    private static final String KEY_STORE = ""
            + "MIID/AIBAzCCA6YGCSqGSIb3DQEHAaCCA5cEggOTMIIDjzCCASYGCSqGSIb3DQEHAaCCARcEggETMIIBDzCCAQsGCyqGSIb3DQEM"
            + "CgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBTXJ12DXFbCr+anjg1A61drRD2/LgICJxACASAwDAYIKoZI"
            + "hvcNAgkFADAdBglghkgBZQMEASoEEEnjq2hwQIf/zMOyVf+7Q8wEUMaSm6YKfWPV3gkNsFvWjN0M0uJiETo6fCJZR5pftpce0vND"
            + "ar8G7ZLJ9alHIXHzjIBsgXMnaRG/CzEexjU/yglNWAACdT9HNwv2I3vsJkQPMTwwFwYJKoZIhvcNAQkUMQoeCABwAHUAcwBoMCEG"
            + "CSqGSIb3DQEJFTEUBBJUaW1lIDE3OTc1MDk3MTI5NTQwggJhBgkqhkiG9w0BBwagggJSMIICTgIBADCCAkcGCSqGSIb3DQEHATBm"
            + "BgkqhkiG9w0BBQ0wWTA4BgkqhkiG9w0BBQwwKwQUoyY6cPtUm1v3gnn2F/jmvxNbEyQCAicQAgEgMAwGCCqGSIb3DQIJBQAwHQYJ"
            + "YIZIAWUDBAEqBBDjau6hp4tQWL3geye73le6gIIB0IoWyNjbvalimqqgzZbTQa2pScGLQUq2MJyXuISYj7nTa+ZhJyRwBD2yS3ns"
            + "AUJAOJzpPaeDAXCsBneghhWdAI4aStpM2J989gsx8oYXGEJ2SG93N635GJNIish1XqkKFyFbxYBuIZrFN0MREbauI803pnXbfyDB"
            + "e8Vv/mDB7ybXQk6tMpKcI6GgRSHrQHXNUd41bFdEjwgRckFk7iZLl0e6c7xKlibHr/BuntLRiFsFTFyWF931Wwm/YY6X97t8ioxh"
            + "HVPya42ilraz+vryMOBlOGe1F16sYtu9i+sx1n2pJI+y+9jw0Etj/+TqUmD1Xrg0VMOyB8u6ToDEBrScYARcveN1MEUKISp6Khxy"
            + "/l0tOiFarYVECcYrDizg1SxICQ4J3dht3Fc351+RVQSkILLo4PXFwunRds7SA/nH8BlSdG2tSDxveaIpCHJ3As6KNslAunW5ff5D"
            + "x4FarYR8WKcnxcUlWEpafmPgvhSIpzTisBm21/tPclOhUnUUw47zQSJ+htE0cyPS/OMm0bcN/6WIfObmcN6J0ZUMJsEcZf1mI8P1"
            + "9CmyPRsS8LkAPNxheCN4BOMDkUmGrab1ex/rU5DsfxMyH8xgAmz33M9x7BOjME0wMTANBglghkgBZQMEAgEFAAQglgn5/TQg12gu"
            + "mqpI/zFkxTsrTSp7irZw8/QJA8U1ExUEFGE8HeF6glfwUdtViTRLF40nZ56yAgInEA==";

    private final MockWebServer server = new MockWebServer();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    private final List<String> pending = new ArrayList<>();
    private final LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
    private volatile String pushToken;
    private String oldTrustStore;
    private String oldTrustStorePassword;
    private String oldTrustStoreType;

    /** The push token the socket accepts (the one the app was given at sign-in). */
    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = PASSWORD.toCharArray();
        keyStore.load(new ByteArrayInputStream(Base64.getMimeDecoder().decode(KEY_STORE)), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);
        server.useHttps(sslContext.getSocketFactory(), false);
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        trust(keyStore);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start(InetAddress.getByName(HOST), 0);
    }

    public String getHost() {
        return HOST;
    }

    public int getPort() {
        return server.getPort();
    }

    /** Sends one frame (PushContent JSON) on every open socket, or keeps it until a client connects. */
    public synchronized void send(String frame) {
        if (sockets.isEmpty()) {
            pending.add(frame);
        }
        for (WebSocket socket : sockets) {
            socket.send(frame);
        }
    }

    /** Closes every open socket with this code. */
    public void close(int code, String reason) {
        for (WebSocket socket : sockets) {
            socket.close(code, reason);
        }
    }

    /** The next frame the client sent, or null when none came within the time. */
    public JSONObject takeFrame(long timeoutMillis) throws InterruptedException {
        return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /** The next request (JSON-RPC or socket upgrade), or null when none came within the time. */
    public RecordedRequest takeRequest(long timeoutMillis) throws InterruptedException {
        return server.takeRequest(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void shutdown() throws IOException {
        server.shutdown();
        restore("javax.net.ssl.trustStore", oldTrustStore);
        restore("javax.net.ssl.trustStorePassword", oldTrustStorePassword);
        restore("javax.net.ssl.trustStoreType", oldTrustStoreType);
    }

    private MockResponse answer(RecordedRequest request) {
        if ("POST".equals(request.getMethod()) && "/jsonrpc".equals(request.getPath())) {
            JSONObject call = JSON.parseObject(request.getBody().clone().readUtf8());
            JSONObject reply = new JSONObject();
            reply.put("jsonrpc", "2.0");
            reply.put("id", call.get("id"));
            if ("utils.client.getServerAddrConfig".equals(call.getString("method"))) {
                JSONObject result = new JSONObject();
                result.put("pushUrl", "wss://" + getHost() + ":" + getPort() + "/push");
                reply.put("result", result);
            } else {
                JSONObject error = new JSONObject();
                error.put("code", -32601);
                error.put("message", "Method not found");
                reply.put("error", error);
            }
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(reply.toJSONString());
        }
        if (request.getPath().startsWith("/push")) {
            HttpUrl url = request.getRequestUrl();
            final boolean accepted = pushToken != null && pushToken.equals(url.queryParameter("pushToken"));
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    if (!accepted) {
                        webSocket.close(4401, "push token invalid");
                        return;
                    }
                    synchronized (LocalPushServer.this) {
                        sockets.add(webSocket);
                        for (String frame : pending) {
                            webSocket.send(frame);
                        }
                        pending.clear();
                    }
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    JSONObject frame = JSON.parseObject(text);
                    received.add(frame);
                    JSONObject message = frame.getJSONObject("message");
                    if (message != null && "ping".equals(message.getString("type"))) {
                        JSONObject pong = new JSONObject();
                        pong.put("type", "pong");
                        pong.put("msgId", UUID.randomUUID().toString());
                        pong.put("timestamp", System.currentTimeMillis());
                        JSONObject content = new JSONObject();
                        content.put("message", pong);
                        webSocket.send(content.toJSONString());
                    }
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    sockets.remove(webSocket);
                    webSocket.close(code, reason);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    sockets.remove(webSocket);
                }
            });
        }
        return new MockResponse().setResponseCode(404);
    }

    /** Makes this JVM's default trust manager (which OkHttp builds its clients on) trust the server. */
    private void trust(KeyStore keyStore) throws Exception {
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("push", keyStore.getCertificate("push"));
        File file = File.createTempFile("push-trust", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            trustStore.store(out, PASSWORD.toCharArray());
        }
        oldTrustStore = System.getProperty("javax.net.ssl.trustStore");
        oldTrustStorePassword = System.getProperty("javax.net.ssl.trustStorePassword");
        oldTrustStoreType = System.getProperty("javax.net.ssl.trustStoreType");
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
