/*
 * Holds the target entity class and, through parserBody, turns a response body into an instance of
 * it with Jsons.parseJson, keeping the result for getResultEntity.
 */
package com.wellara.core.network.model;

import com.quavatro.ingkee.json.Jsons;

import org.json.JSONObject;

/**
 * 将响应体解析为实体
 */
public class BaseResponse<E> {

    private Class<E> mEntityClass;

    /**
     * 解析之后的返回结果
     */
    protected E resultEntity;

    public BaseResponse(Class<E> entityClass) {
        mEntityClass = entityClass;
    }

    /**
     * 已经弃用，不特殊要求无需去覆盖，改用使用 parserBody(String body)
     */
    @Deprecated
    public boolean parserBody(String body, JSONObject jsonObject) {
        // The JSONObject argument is ignored.
        return parserBody(body);
    }

    /***
     * 解析body
     *
     * @param body
     * @return true 解析成功 ， false 解析失败
     */
    public boolean parserBody(String body) {
        // A failed parse also replaces any earlier entity with whatever parseJson returned, so the
        // result always reflects the last body parsed.
        resultEntity = Jsons.parseJson(body, mEntityClass);
        if (resultEntity != null) {
            return true;
        }
        return false;
    }



    /**
     * 解析后返回的实体
     */
    public E getResultEntity() {
        return resultEntity;
    }

}
