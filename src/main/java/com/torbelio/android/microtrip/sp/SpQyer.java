/*
 * A lazily created singleton wraps the private "qyer" preferences file, opened from the
 * application context. Primitives and strings are stored directly; a Serializable is written by
 * Java serialization, Base64-encoded and saved as a string under its key, and getSerializable
 * reverses those steps. Every write uses commit, so it finishes before the call returns.
 */
package com.torbelio.android.microtrip.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.rentalor.context.ExApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * SharedPreferences的封装。对象序列化后以Base64字符串保存, 每次读取都返回新的副本。
 */
public class SpQyer {

	private static SpQyer mSelf;

	private SharedPreferences mSharedPref;

	private SpQyer(Context context) {
		mSharedPref = context.getSharedPreferences("qyer", Context.MODE_PRIVATE);
	}

	/**
	 * synchronized so two threads cannot each create an instance; ExApplication.getContext must
	 * already return a context on the first call.
	 */
	public static synchronized SpQyer getInstance() {
		if (mSelf == null) {
			mSelf = new SpQyer(ExApplication.getContext());
		}
		return mSelf;
	}

	public void save(String key, boolean value) {
		mSharedPref.edit().putBoolean(key, value).commit();
	}

	public void save(String key, int value) {
		mSharedPref.edit().putInt(key, value).commit();
	}

	public void save(String key, String value) {
		mSharedPref.edit().putString(key, value).commit();
	}

	/**
	 * Any failure is only printed and the key keeps its old value; an object graph with a
	 * non-serializable member ends up here.
	 */
	public synchronized void save(String key, Serializable value) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(value);
			oos.close();
			// Resolves to the String overload, because encodeToString returns a String.
			save(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mSharedPref.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return mSharedPref.getInt(key, defValue);
	}

	/**
	 * A missing key reads as an empty string here, unlike getString(key, null) used below.
	 */
	public String getString(String key) {
		return getString(key, "");
	}

	public String getString(String key, String defValue) {
		return mSharedPref.getString(key, defValue);
	}

	/**
	 * 没有保存或无法读取时返回null
	 */
	public synchronized Object getSerializable(String key) {
		// The null default tells a missing key apart from a stored empty string.
		String str = getString(key, null);
		if (str == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			// Any decode or class error, such as a stored class whose serialVersionUID no longer
			// matches, reads the same as a missing key.
			return null;
		}
	}

	public void remove(String key) {
		mSharedPref.edit().remove(key).commit();
	}
}
