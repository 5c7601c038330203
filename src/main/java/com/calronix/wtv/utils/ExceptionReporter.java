/*
 * Reads the saved stack trace file from app-private storage, opens a chooser to send it as a mail
 * message, then deletes the file. The context must be an Activity because of the casts below.
 */
package com.calronix.wtv.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class ExceptionReporter {
	
	private String trace = "";
	private Context context;
	
	public ExceptionReporter(Context con) {
		context = con;
	}

	public void report() {

		trace = "";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput("stack.trace")));
			
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line is appended with a newline, so a file with lines a and b gives a,
				// newline, b, newline.
				trace = trace + line + "\n";
			}
			reader.close();
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
			
		}
		
		// A missing or unreadable file still sends a report, carrying an empty or partial trace.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		String subject = "Error report";
		String body = "Mail this to developer@mail.example: " + "\n" + trace + "\n";
		
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "reports@support.example"});
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.setType("message/rfc822");
		((Activity)context).startActivity(Intent.createChooser(sendIntent, "Title:"));
		
		((Activity)context).deleteFile("stack.trace");
	}

}
