package app.http;

import app.http.BXRequest;
import app.http.HttpCallBack;

interface IHttp {
    void callHttp(in BXRequest bx, HttpCallBack b);
    void removeHttpByTag(String tag);
}
