/*
 * Pairs result codes with messages. NO_ERROR's 10000 is the success code the response listener
 * compares against, and the other entries label local network, server and data failures.
 */
package me.obnolio.uuchat.api.resource;

public enum Error {
    /** 无错 */
    NO_ERROR(10000, ""),
    /** 未知异常 */
    UNKNOWN_ERROR(12288, "未知异常"),
    /** 网络不给力啊 */
    NETWORK_ERROR(12289, "网络不给力啊"),
    /** 网络请求超时 */
    TIMEOUT_ERROR(12290, "网络请求超时"),
    /** 拒绝访问服务器 */
    AUTH_ERROR(16384, "拒绝访问服务器"),
    /** 服务器异常 */
    SERVER_ERROR(16385, "服务器异常"),
    /** 数据格式不正确 */
    DATA_FORMAT_ERROR(20480, "数据格式不正确"),
    /** 数据解析失败 */
    PARSE_ERROR(20481, "数据解析失败")
    ;

    private int code;

    private String msg;

    private Error(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int code() {
        return this.code;
    }

    public String msg() {
        return this.msg;
    }
}
