// Stand-in for Huawei AppGallery Connect core (outside code, not served): builds the options from
// the content of agconnect-services.json.
package com.huawei.agconnect;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AGConnectOptionsBuilder {
    private InputStream mInputStream;

    public AGConnectOptionsBuilder setInputStream(InputStream inputStream) {
        mInputStream = inputStream;
        return this;
    }

    /**
     * Reads and closes the stream. No stream, or one that cannot be read or parsed as a JSON
     * object, gives options without values.
     */
    AGConnectOptions build() {
        JSONObject config = null;
        if (mInputStream != null) {
            try (InputStream in = mInputStream) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                config = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException e) {
                config = null;
            }
        }
        return new AGConnectOptions(config);
    }
}
