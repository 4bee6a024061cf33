/*
 * Lists eight permission kinds as plain enum constants with no fields or methods. Each constant's
 * doc comment gives its meaning in Chinese.
 */
package com.elnolia.entity;

public enum AndroidPermission {
        /**
         * 位置信息
         */
        LOCATION,
        /**
         * 电话
         */
        CALL,
        /**
         * 发送短信
         */
        SMS,
        /**
         *读取联系人
         */
        READ_CONTACTS,
        /**
         * 写入联系人
         */
        WRITE_CONTACTS,
        /**
         * 相机
         */
        CAMERA,
        /**
         * 写SD卡
         */
        WRITE_EXTERNAL_STORAGE,
        /**
         * 写System
         */
        WRITE_SETTINGS,
    }
