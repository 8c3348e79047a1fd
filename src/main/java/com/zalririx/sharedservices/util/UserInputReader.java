/*
 * Prints a question to standard output and reads answers line by line from standard input. It asks
 * again until it gets a non-blank answer that passes an optional comma-separated list of valid
 * values. The two shorter overloads call the full one, with an empty default and no valid list.
 * The reader is static state shared by all calls.
 */
package com.zalririx.sharedservices.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class UserInputReader {

	// One reader per input stream, so lines that it reads ahead serve the next questions.
	private static InputStream readerInput;
	private static BufferedReader reader;

	public static String getUserInput(String question) throws IOException {
		return getUserInput(question, "");
	}

	public static String getUserInput(String question, String defaultVal) throws IOException {
		return getUserInput(question, defaultVal, null);
	}

	public static String getUserInput(String question, String defaultValue, String validValues) throws IOException {
		List<String> validValuesList = new ArrayList<String>();
		if (validValues != null && !validValues.trim().equals("")) {
			// Tokens are not trimmed, so the list "a, b" accepts "a" and " b" but rejects "b".
			StringTokenizer tokens = new StringTokenizer(validValues, ",");
			while (tokens.hasMoreTokens()) {
				validValuesList.add(tokens.nextToken());
			}
		}

		String answer = "";
		// The reader is also built on the first call, while readerInput is still null.
		if (readerInput != System.in) {
			readerInput = System.in;
			reader = new BufferedReader(new InputStreamReader(System.in));
		}

		while (answer.trim().equals("")) {
			StringBuilder message = new StringBuilder();
			message.append(question);
			if (validValues != null && !validValues.trim().equals("")) {
				message.append("; ValidValues: ");
				message.append(validValues);
			}
			if (defaultValue != null && !defaultValue.trim().equals("")) {
				message.append("; DefaultValue: ");
				message.append(defaultValue);
			}
			System.out.println(message.toString() + ": ");

			answer = reader.readLine();
			// An empty line or end of input takes the default, but a line of spaces does not and
			// causes the question to be asked again.
			if (answer == null || "".equals(answer)) {
				if (defaultValue != null && !defaultValue.trim().equals("")) {
					answer = defaultValue;
				} else if (answer == null) {
					throw new IOException("End of input");
				}
			}
			// "x" in any case skips the list check, so it can cancel even when it is not a valid
			// value.
			if (!"x".equalsIgnoreCase(answer) && validValuesList.size() > 0) {
				if (!validValuesList.contains(answer)) {
					System.out.println("Entered Data " + answer + " is not in the valid list of values "
							+ validValuesList.toString());
					answer = "";
				}
			}
		}

		// "x" cancels the input
		if (answer.trim().equalsIgnoreCase("x"))
			throw new IOException("x");

		return answer.trim();
	}
}
