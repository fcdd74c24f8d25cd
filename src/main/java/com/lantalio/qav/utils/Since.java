/*
 * Marks a type or method with the versions it first appeared in; class-file retention keeps it out
 * of run-time reflection.
 */
package com.lantalio.qav.utils;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注API从哪个版本开始提供（仅作文档用途）
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Since {

    int atomVersion();

    String compileVersion();
}
