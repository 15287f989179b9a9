/*
 * Buffers written bytes as one line: each line feed is stored as the two characters backslash and
 * n, and each carriage return is dropped.
 */
package com.draralio.weather.net.io;

import java.io.ByteArrayOutputStream;

public class StreamMessageLogBuffer extends ByteArrayOutputStream {
	
	private int newLine = 10;
	private int returnChar = 13;

	public synchronized void write(int b) {
		if(b == newLine){
			super.write('\\');
			super.write('n');
		}else if(b == returnChar){
			return;
		}else{
			super.write(b);
		}
	}
	
	/**
	 * Bulk-writes each run of ordinary bytes and sends each CR or LF byte through write(int) to be
	 * translated.
	 */
	public synchronized void write(byte[] b, int off, int len) {
		int end = off + len;
		int pointer = off;
		while(pointer < end){//过滤掉0A和0D
			int sp = pointer;
			while(true){
				if(pointer >= end){
					break;
				}
				if(b[pointer] == newLine || b[pointer] == returnChar){
					break;
				}
				pointer++;
			}
			if(pointer - sp > 0){
				super.write(b, sp, pointer - sp);
			}
			if(pointer < end){
				write(b[pointer]);
			}
			pointer++;
		}
	}

}
