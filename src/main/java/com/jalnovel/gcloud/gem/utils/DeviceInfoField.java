/*
 * Runtime-retained field annotation whose key names the device property DeviceInfoCollector
 * queries for that field.
 */
package com.jalnovel.gcloud.gem.utils;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DeviceInfoField {
    String key() default "";     //请求信息查询的属性字段名
}
