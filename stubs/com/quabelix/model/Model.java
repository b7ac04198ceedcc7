/*
 * Replacement for the maker's framework (served by no registry), written for Watch from its
 * callers: the parameters of the application (saved settings, overridden by the Name=Value
 * arguments, then changed by the program), its resource strings and its actions. Parameters are
 * saved in <user.home>/.quabelix/<Application>.properties; resource strings are read from
 * <Application>.properties beside the application class. A missing parameter or string is "".
 */
package com.quabelix.model;

import com.quabelix.io.LogManager;
import com.quabelix.ui.ActionContext;
import com.quabelix.ui.Application;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public class Model {

	private final Application app;
	private final Properties params = new Properties();
	private final Properties strings = new Properties();
	private final ActionContext actionContext;

	public Model(Application app) {
		this.app = app;
		this.actionContext = new ActionContext(this);
		String name = app.getClass().getSimpleName() + ".properties";
		try (InputStream in = app.getClass().getResourceAsStream(name)) {
			if (in != null) {
				strings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			LogManager.logError(e);
		}
		File settings = getSettingsFile();
		if (settings.isFile()) {
			try (Reader reader = Files.newBufferedReader(settings.toPath(), StandardCharsets.UTF_8)) {
				params.load(reader);
			} catch (IOException e) {
				LogManager.logError(e);
			}
		}
	}

	private File getSettingsFile() {
		return new File(new File(System.getProperty("user.home"), ".quabelix"), app.getClass().getSimpleName() + ".properties");
	}

	public String getParam(String name) {
		return params.getProperty(name, "");
	}

	/** A null value removes the parameter. */
	public void setParam(String name, String value) {
		if (value == null) {
			params.remove(name);
		} else {
			params.setProperty(name, value);
		}
	}

	public boolean getBoolParam(String name) {
		return "true".equalsIgnoreCase(getParam(name).trim());
	}

	public int getIntParam(String name, int defaultValue) {
		try {
			return Integer.parseInt(getParam(name).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public String getRscString(String name) {
		return strings.getProperty(name, "");
	}

	/** Writes every parameter to the settings file, read back by the next start. */
	public void saveSettings() {
		File settings = getSettingsFile();
		settings.getParentFile().mkdirs();
		try (Writer writer = Files.newBufferedWriter(settings.toPath(), StandardCharsets.UTF_8)) {
			params.store(writer, app.getClass().getSimpleName() + " settings");
		} catch (IOException e) {
			LogManager.logError(e);
		}
	}

	public Application getApp() {
		return app;
	}

	public ActionContext getActionContext() {
		return actionContext;
	}
}
