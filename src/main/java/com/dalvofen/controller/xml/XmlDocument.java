package com.dalvofen.controller.xml;

/**
 * 基本配置XML操作的接口
 */
public interface XmlDocument {

    /**
     * 创建XML方法
     * 
     * @param path   保存的路径
     */
    public void createXml(String path);

    /**
     * 解析XML方法
     * 
     * @param path   xml 路径
     */
    public void parserXml(String path);
}
