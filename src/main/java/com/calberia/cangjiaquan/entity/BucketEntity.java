/*
 * A plain mutable holder for a bucket's id, name and preview path. Unlike its neighbours it does
 * not implement Serializable, so Java object serialization cannot write it.
 */
package com.calberia.cangjiaquan.entity;

public class BucketEntity implements BaseEntity
{
	private String bucketId;
	private String bucketName;
	private String previewPath;

	public String getBucketId()
	{
		return bucketId;
	}

	public void setBucketId(String bucketId)
	{
		this.bucketId = bucketId;
	}

	public String getBucketName()
	{
		return bucketName;
	}

	public void setBucketName(String bucketName)
	{
		this.bucketName = bucketName;
	}

	public String getPreviewPath()
	{
		return previewPath;
	}

	public void setPreviewPath(String previewPath)
	{
		this.previewPath = previewPath;
	}
}
