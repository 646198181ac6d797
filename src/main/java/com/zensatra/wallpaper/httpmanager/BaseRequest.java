/*
 * Request envelope: a method name plus any extra arguments, serialized by Gson.
 */
package com.zensatra.wallpaper.httpmanager;

public class BaseRequest {
    public String method;
    public Object extendArgs;
}
