package com.lantalio.hy;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The hybrid framework's registry: app context, scheme, user-agent suffix, the plugin classes and
 * one Project per hybrid id.
 */
public class ProjectManager {

    private static final ProjectManager INSTANCE = new ProjectManager();

    private Context context;
    private String scheme;
    private String userAgentSuffix = "";
    private boolean resourceIntercept = false;
    private final List<String> pluginClassNames = new ArrayList<>();
    private final Map<String, Project> projects = new HashMap<>();

    private ProjectManager() {
    }

    public static ProjectManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String scheme) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.scheme = scheme;
    }

    public Context getContext() {
        return context;
    }

    public String getScheme() {
        return scheme;
    }

    /**
     * Appends text to the user agent of every web view made from now on.
     */
    public void appendUserAgent(String suffix) {
        if (suffix != null) {
            userAgentSuffix = userAgentSuffix + suffix;
        }
    }

    /**
     * @return the user agent of the app's web views: the system's, with the app's suffix
     */
    public String getUserAgent() {
        return WebSettings.getDefaultUserAgent(context) + userAgentSuffix;
    }

    /**
     * Sets whether web views let their filters answer resource requests.
     */
    public void isNeedResourceIntercept(boolean need) {
        resourceIntercept = need;
    }

    public boolean isResourceIntercept() {
        return resourceIntercept;
    }

    /**
     * Registers plugin classes by name with every project, present and to come.
     */
    public synchronized void addGlobalPlugins(List<String> classNames) {
        if (classNames == null) {
            return;
        }
        pluginClassNames.addAll(classNames);
        for (Project project : projects.values()) {
            project.getPluginManager().addPlugins(classNames);
        }
    }

    /**
     * @return the project of the hybrid id, created on first use; null for an empty id
     */
    public synchronized Project getProject(String hybridId) {
        if (TextUtils.isEmpty(hybridId)) {
            return null;
        }
        Project project = projects.get(hybridId);
        if (project == null) {
            project = new Project(pluginClassNames);
            projects.put(hybridId, project);
        }
        return project;
    }
}
