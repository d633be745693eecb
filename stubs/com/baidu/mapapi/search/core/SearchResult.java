// Stand-in for the Baidu map SDK's SearchResult: the base of every search answer.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {NO_ERROR, NO_RESULT}

    public ERRORNO error = ERRORNO.NO_RESULT;
}
