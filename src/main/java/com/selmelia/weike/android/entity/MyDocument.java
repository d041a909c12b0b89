/*
 * Holds one cloud document as a serializable bean: an id, a name without extension, a path, a size
 * already formatted as text, and an int type code. Every field starts null or zero after the empty
 * constructor and is filled only through the setters.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

/**
 * 我的（云）文档实体
 */
public class MyDocument implements Serializable
{
    /**
     * Stream version id; changing it stops instances serialized under the old value from being
     * read back.
     */
    private static final long serialVersionUID = -3757190236815522186L;

    /**
     * 文档ID
     */
    private String id;

    /**
     * 文件名（不含扩展名）
     */
    private String fileName;

    /**
     * 文件地址
     */
    private String filePath;

    /**
     * 文件大小（显示文本）
     */
    private String fileSize;

    /**
     * 文件类型，见 DocumentTypeEnums
     */
    private int fileType;

    public MyDocument()
    {
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public String getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(String fileSize)
    {
        this.fileSize = fileSize;
    }

    public int getFileType()
    {
        return fileType;
    }

    public void setFileType(int fileType)
    {
        this.fileType = fileType;
    }
}
