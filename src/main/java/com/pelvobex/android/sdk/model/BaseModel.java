package com.pelvobex.android.sdk.model;

/**
 * 所有数据模型的基类
 */
public class BaseModel {
}
