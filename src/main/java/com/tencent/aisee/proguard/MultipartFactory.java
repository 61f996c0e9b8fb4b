/*
 * Builds the multipart form bodies for the two upload endpoints, placing the metadata fields
 * before the file part whose bytes come from the given request body.
 */
package com.tencent.aisee.proguard;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import app.device.network.Md5Utils;

public class MultipartFactory {
    public static MultipartBody buildAttachmentPart(File file, RequestBody requestBody) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        String fileName = file.getName();
        // The type is the text after the last dot, so shot.png gives png, and a name with no dot
        // yields the whole name because lastIndexOf returns -1.
        String fileType = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        builder.addFormDataPart("fileType", fileType);
        builder.addFormDataPart("needBind", "true");
        String fileMd5 = Md5Utils.fileMd5(file);
        // When Md5Utils returns null the MD5 field is dropped, and the upload still goes ahead.
        if (fileMd5 != null) {
            builder.addFormDataPart("fileMd5", fileMd5);
        }
        builder.addFormDataPart("file", file.getName(), requestBody);
        builder.setType(MultipartBody.FORM);
        return builder.build();
    }

    public static MultipartBody buildPicturePart(File file, RequestBody requestBody) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        String fileName = file.getName();
        String imgType = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        builder.addFormDataPart("picFileType", imgType);
        builder.addFormDataPart("picByteData", file.getName(), requestBody);
        builder.setType(MultipartBody.FORM);
        return builder.build();
    }
}
