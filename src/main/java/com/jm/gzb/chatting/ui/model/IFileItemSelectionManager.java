package com.jm.gzb.chatting.ui.model;

/**
 * 用于多选文件
 *
 */
public interface IFileItemSelectionManager
{
    /**
     * 选中
     * 
     * @param file
     *            文件
     * @return 是否选中
     */
    boolean selectItem(FileWrapper file);

    /**
     * 反选
     * 
     * @param files
     *            文件 集合
     */
    void unSelectItem(FileWrapper... files);

    /**
     * Lets callers check whether online preview is offered before calling openOnlinePreview.
     */
    boolean isOnlinePreviewEnable();

    void openOnlinePreview(FileWrapper file);
}
