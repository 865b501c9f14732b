package com.velreren.gzb.jsonrpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class JSONRpcManagerTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    @Test
    public void enqueueJsonRpcPostsNumberedRequestsAndHandsBackTheResponse() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        server.enqueue(new MockResponse().setBody("{\"jsonrpc\":\"2.0\",\"id\":0,\"result\":true}"));
        server.enqueue(new MockResponse().setBody("{}"));
        String url = server.url("/rpc").toString();
        CountDownLatch done = new CountDownLatch(2);
        AtomicInteger code = new AtomicInteger();
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) {
                code.set(response.code());
                response.close();
                done.countDown();
            }
        };

        JSONRpcManager.getInstance().enqueueJsonRpc(url,
                new JSONRpcParams("reportCallbackEvent", Collections.singletonMap("userId", "u1")), callback);
        RecordedRequest first = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", first.getMethod());
        assertEquals("/rpc", first.getPath());
        assertTrue(first.getHeader("Content-Type").startsWith("application/json"));
        JSONObject body = JSON.parseObject(first.getBody().readUtf8());
        assertEquals("2.0", body.getString("jsonrpc"));
        assertEquals("reportCallbackEvent", body.getString("method"));
        assertEquals("u1", body.getJSONObject("params").getString("userId"));

        JSONRpcManager.getInstance().enqueueJsonRpc(url, new JSONRpcParams("ping", null), callback);
        JSONObject second = JSON.parseObject(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        assertEquals("ping", second.getString("method"));
        assertEquals(body.getIntValue("id") + 1, second.getIntValue("id"));

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(200, code.get());
    }
}
