/*
 * Holds one entry returned by WebCache.getCache: its mime, encoding, hash and open body stream.
 */
package com.white.jichisaomiao;

import java.io.InputStream;

/**
 * 服务器的WEB资源
 */
public class WebResource {

    String mime;
    String encoding;
    String hash;
    InputStream inputStream;

    public WebResource(String mime, String encoding){
        this.mime=mime;
        this.encoding=encoding;
    }
}
