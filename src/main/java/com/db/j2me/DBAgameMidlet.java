/*
 * Entry point of the MIDlet. The constructor loads five implementation classes by name through
 * reflection and registers them with Bitmap, Component, RecordManager, Font2 and StreamFactory. It
 * also stores the instance in a static field so static helpers can reach it. startApp then shows a
 * MainCanvas and starts it. getProperty, gotoURL and exit all go through that static instance, so
 * they need a constructed MIDlet.
 */
package com.db.j2me;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.StreamFactory;
import unnamed.MainCanvas;
import unnamed.Component;
import unnamed.Font2;
import unnamed.RecordManager;
import unnamed.Bitmap;

public class DBAgameMidlet extends MIDlet {
	MainCanvas canvas;
	public static DBAgameMidlet s_instance;
	public static Display display;
	public boolean bRunning;
	static Class imageClass, musicClass, recordClass, fontClass, fileClass;
	public DBAgameMidlet()
	{
		// Each class is loaded once and cached in a static field, so a second instance reuses the
		// cached class.
		Bitmap.setImplementation(imageClass == null ? (imageClass = loadClass("unnamed.ImageBitmap")) : imageClass);
		Component.setImplementation(musicClass == null ? (musicClass = loadClass("unnamed.MusicPlayer")) : musicClass);
		RecordManager.setImplementation(recordClass == null ? (recordClass = loadClass("unnamed.SaveStore")) : recordClass);
		Font2.setImplementation(fontClass == null ? (fontClass = loadClass("unnamed.StyledFont")) : fontClass);
		StreamFactory.setFactoryClass(fileClass == null ? (fileClass = loadClass("unnamed.ResourceLoader")) : fileClass);
		s_instance = this;
	}
	public static String getProperty(String key)
	{
		return s_instance.getAppProperty(key);
	}
	protected void startApp()
	{
		// startApp can run again after a pause, and the flag keeps a second canvas from being
		// created.
		if(!bRunning)
		{
			bRunning = true;
			display = Display.getDisplay(this);  
			canvas = new MainCanvas(display);
			display.setCurrent(canvas);
			canvas.start();
		}
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}
	
	public static void gotoURL(String wapAddress)
	{
		try
		{
			s_instance.pauseApp();
			s_instance.platformRequest(wapAddress);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void exit()
	{
		try
		{
			s_instance.destroyApp(true);
			s_instance.notifyDestroyed();
			// After this, getProperty throws a NullPointerException, and gotoURL only prints the
			// exception it catches.
			s_instance = null;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void openWap()
	{
		try
		{
			platformRequest("  ");
		}
		catch(ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns the checked exception into an Error, so a missing implementation class stops
	 * construction.
	 */
	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
