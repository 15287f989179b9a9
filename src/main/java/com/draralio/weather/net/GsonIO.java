/*
 * Converts objects to and from UTF-8 JSON with one Gson instance, for HTTP request bodies, server
 * replies and cache files. Streams read through readObject are decrypted with a cipher from
 * AESKeyMgr before parsing, while readNewsObject and the file methods read plain text.
 */
package com.draralio.weather.net;

import com.google.gson.Gson;
import com.draralio.weather.net.io.AESKeyMgr;
import com.draralio.weather.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.crypto.CipherInputStream;

import org.apache.http.entity.ContentProducer;

/**
 * GsonIO，用于JSON序列化和反序列化
 */
public class GsonIO {
    private static final String CharSet      = "UTF-8";
    
    private Logger logger = Logger.getLogger(GsonIO.class);
    
    private Gson gson = new Gson();
    
    /**
     * The object is serialized twice, once for the log line and once to the stream, and the stream
     * is closed after writing.
     */
    public ContentProducer createContentProducer(final Object obj) {
        return new ContentProducer() {
            @Override
            public void writeTo(OutputStream outstream) throws IOException {
                printNetData("REQ1",gson.toJson(obj));
            	OutputStreamWriter osw = new OutputStreamWriter(outstream, CharSet);
                gson.toJson(obj, osw);
                osw.flush();
                osw.close();
            }
        };
    }

    public String toJson(Object obj) {
        return gson.toJson(obj);
    }

	/**
     * 输出报文内容
     * @param prefix
     * @param data
     */
    private void printNetData(String prefix, Object data) {
        logger.info(prefix + ":" + data);
    }

    public <T> T readObject(Class<T> clazz, InputStream stream) throws IOException {
        // Bytes are decrypted as they are read, so the stream must hold data encrypted with the
        // matching key.
        CipherInputStream cistream = new CipherInputStream(stream, AESKeyMgr.createCipher(AESKeyMgr.DECRYPT_MODE));
    	InputStreamReader isr = new InputStreamReader(cistream, CharSet);
    	return gson.fromJson(isr, clazz);
    }
    public <T> T readNewsObject(Class<T> clazz, InputStream stream) throws IOException {
    	InputStreamReader isr = new InputStreamReader(stream, CharSet);
    	return gson.fromJson(isr, clazz);
    }

    ////////////////////////////////////////////////////////////////////////////
    //读写文件
    ////////////////////////////////////////////////////////////////////////////
    public void writeToFile(Object obj, OutputStream stream) throws IOException {
        // Closing the writer also closes the given stream, so callers need not close it.
        OutputStreamWriter osw = new OutputStreamWriter(stream, CharSet);
        gson.toJson(obj, osw);
        osw.flush();
        osw.close();
    }

    public <T> T readFromFile(Class<T> clazz, InputStream stream) throws IOException {
        InputStreamReader isr = new InputStreamReader(stream, CharSet);
        return gson.fromJson(isr, clazz);
    }

    /**
     * Gson returns null for a null string, which lets callers pass a missing stored value
     * directly.
     */
    public <T> T readFromString(Class<T> clazz, String json) {
        return gson.fromJson(json, clazz);
    }
}
