/*
 * Holds the metadata for one raw sensor record (account, member code, file name, video and
 * training codes, feature records, body parts, upload flag) and writes sensor samples to a CSV
 * file in app-private storage. getJsonString flattens AI_RawData samples into newline-terminated
 * rows, and setBuildCSVFile splits that text back into rows and writes them, after a byte-order
 * mark, under a trainingRawData folder. The remaining members are plain getters and setters; only
 * setFile_name changes its input.
 */
package com.belnezo.spoz.data;

import android.content.Context;
import android.util.Log;

import com.belnezo.spoz.protocol.Global;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("all")
public class ThirtyAI_RawData implements Serializable {

    private String account = "";
    private String MemberCode="";
	private String file_name = "";
	private int VideoCode = 0;
	private String FeatureRecords = "";
	private String body_parts = "";
	private long TrainingCode = 0;
	private boolean IsUpload = false; //是否上傳

	/**
	 * Replaces '/' and the full-width backslash with '_', so "a/b.csv" is stored as "a_b.csv"; a
	 * null argument throws NullPointerException.
	 */
	public void setFile_name(String file_name) {
		this.file_name = file_name.replace("/", "_").replace("＼","_");
	}

	/**
	 * The output is CSV text, not JSON: each sample gives time (formatted by
	 * Global.get2DecimalPlaces), gyro and acc joined by commas, every row including the last ends
	 * with \n, and an empty list gives "".
	 */
	public String getJsonString(ArrayList<AI_RawData> AI_RawDataStringJSON) {
		StringBuilder builder = new StringBuilder();
		for (AI_RawData rawData : AI_RawDataStringJSON) {
			String s = Global.get2DecimalPlaces(rawData.getTIME().floatValue()) + ","
					+ rawData.getGYRO() + "," +
					rawData.getACC();
			builder.append(s);
			builder.append("\n");
		}
		return builder.toString();
	}

	/**
	 * Uses the file_name parameter rather than the field, so a name cleaned by setFile_name
	 * applies only if the caller passes getFile_name() here.
	 */
	public boolean setBuildCSVFile(Context context, String file_name, String FileData) {
		try {
			String path = context.getFilesDir().getAbsolutePath()+"/trainingRawData";
			String name = file_name;
			Log.d("UploadCSVFilesIntent", "file name:" + file_name);
			isExistDir(path);
			File csvFile =  new File(path+"/"+name);

			try {
				// When the file already exists, createNewFile returns false and the method returns
				// true without writing, so existing data is left untouched; when creation fails on
				// a missing file, it returns false.
				boolean isCreate = csvFile.exists();
				if (!csvFile.createNewFile()) {
					return isCreate;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			// String.split drops trailing empty strings, so the final \n from getJsonString adds
			// no blank row; "a\nb\n" gives two rows.
			String FileDatas[] = FileData.split("\n");

			BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(csvFile, true), "UTF-8"));
			// UTF-8 BOM
			bufferedWriter.write(0xFEFF);
			if (writeToCSV(bufferedWriter, FileDatas)){
				return true;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Writes a line separator between rows but not after the last one, then flushes and closes;
	 * returns false on IOException.
	 */
	private boolean writeToCSV(BufferedWriter bufferedWriter, String[] FileDatas) {
		int num = 0;
		int maxRows = FileDatas.length;
		try {
			for (String s : FileDatas) {
				bufferedWriter.write(s);
				num += 1;
				if (num != maxRows){
					bufferedWriter.newLine();
				}
			}
			bufferedWriter.flush();
			bufferedWriter.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * mkdirs returns false when the directory already exists or cannot be made, and createNewFile
	 * is then tried, which does nothing if the path already exists.
	 */
	private String isExistDir(String path) throws IOException {
		File file = new File(path);
		if (!file.mkdirs()) {
			file.createNewFile();
		}
		return file.getAbsolutePath();
	}

	public String getAccount() {
		return account;
	}

	public String getBody_parts() {
		return body_parts;
	}

	public String getFeatureRecords() {
		return FeatureRecords;
	}

	public String getFile_name() {
		return file_name;
	}

	public boolean getIsUpload(){
       return IsUpload;
	}

	public String getMemberCode() {
		return MemberCode;
	}

	public long getTrainingCode() {
		return TrainingCode;
	}

	public int getVideoCode() {
		return VideoCode;
	}

	public void setAccount(String account) {
		this.account = account;
	}


	public void setBody_parts(String body_parts) {
		this.body_parts = body_parts;
	}

	public void setFeatureRecords(String featureRecords) {
		FeatureRecords = featureRecords;
	}

	public void setIsUpload(boolean isUpload){
         this.IsUpload = isUpload;
	}

	public void setMemberCode(String memberCode) {
		MemberCode = memberCode;
	}

	public void setTrainingCode(long trainingCode) {
		TrainingCode = trainingCode;
	}

	public void setVideoCode(int videoCode) {
		VideoCode = videoCode;
	}
}
