/*
 * Boolean setting model that adds no code and keeps ConfigModel's own getValue.
 */
package com.z28j.setting.config;

public class FloatKeyBoardModel extends ConfigModel<Boolean> {

}
