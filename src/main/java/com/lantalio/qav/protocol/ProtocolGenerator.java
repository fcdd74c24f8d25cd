package com.lantalio.qav.protocol;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantalio.qav.PreloadClass;
import com.lantalio.qav.uelog.QAVLog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the UE-log lines. A line is its kind, the time in milliseconds, the current page id
 * (BossID) and the event's fields, all joined by ','. Lines are later joined by '|' and hybrid
 * parts or text lists by '*', so replace() escapes those characters (and '%', ',' and line
 * breaks) in every raw value.
 */
public class ProtocolGenerator {

    public enum Type {Native, ReactNative, H5}

    public enum StartType {NEW, RECOVER}

    public enum EndType {KILL, SWITCH}

    private static final ProtocolGenerator INSTANCE = new ProtocolGenerator();

    public static ProtocolGenerator getInstance() {
        return INSTANCE;
    }

    /**
     * data and referrer are the ids of the page left and the page entered.
     */
    public String pageTo(Type type, String from, String to, String data, String referrer) {
        return line("page", type.name(), replace(from), replace(to), replace(data), replace(referrer));
    }

    public String pageTo(Type type, String from, String to) {
        return pageTo(type, from, to, null, null);
    }

    public String start(StartType type) {
        return line("start", type.name());
    }

    public String end(EndType type) {
        return line("end", type.name());
    }

    public String textSnapshot(String page, @ProcessedText String text) {
        return line("text", replace(page), text == null ? "" : text);
    }

    public String push(String message) {
        return line("push", replace(message));
    }

    public String set(String cmd, String json) {
        return line("set", replace(cmd), replace(json));
    }

    /**
     * parts is already escaped and joined by '*'.
     */
    public String hybrid(@ProcessedText String parts) {
        return line("hybrid", parts == null ? "" : parts);
    }

    public String onViewAction(Type type, String activityName, String textInfo, String viewId, String viewName,
                               String fromType, @ProcessedText String text) {
        return line("action", type.name(), replace(activityName), replace(textInfo), replace(viewId),
                replace(viewName), replace(fromType), text == null ? "" : text);
    }

    /**
     * A native view action: the page is the view's activity plus its window name, the view id is
     * its resource name, the view name its path from the window root, and the text the texts in
     * the view (or its image URL).
     */
    public String onViewActionByTransform(String action, View view) {
        return onViewActionByTransform(action, view, null);
    }

    public String onViewActionByTransform(String action, View view, Dialog dialog) {
        View root = dialog != null && dialog.getWindow() != null
                ? dialog.getWindow().getDecorView() : view.getRootView();
        Context context = dialog != null ? dialog.getContext() : view.getContext();
        Activity activity = findActivity(context);
        String page = (activity == null ? "" : QAVLog.getPageName(activity)) + PreloadClass.getDecorName(root);
        List<String> texts = new ArrayList<String>();
        collectTexts(view, texts);
        if (texts.isEmpty()) {
            String url = PreloadClass.getImageUrl(view);
            if (url != null) {
                texts.add(url);
            }
        }
        return onViewAction(Type.Native, page, "", idName(view), viewPath(view, root), action, formatTexts(texts));
    }

    /**
     * Each text escaped, in order, joined by '*'.
     */
    public static String formatTexts(List<String> texts) {
        if (texts == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < texts.size(); i++) {
            if (i > 0) {
                sb.append('*');
            }
            sb.append(replace(texts.get(i)));
        }
        return sb.toString();
    }

    /**
     * Like formatTexts, for a page's texts: blank and repeated texts are left out.
     */
    public static String formatTextsForPage(List<String> texts) {
        if (texts == null) {
            return "";
        }
        Set<String> unique = new LinkedHashSet<String>();
        for (String text : texts) {
            if (text != null && text.trim().length() > 0) {
                unique.add(text.trim());
            }
        }
        return formatTexts(new ArrayList<String>(unique));
    }

    public static String replace(String raw) {
        if (raw == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(raw.length());
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            switch (c) {
                case '%':
                    sb.append("%25");
                    break;
                case '|':
                    sb.append("%7C");
                    break;
                case '*':
                    sb.append("%2A");
                    break;
                case ',':
                    sb.append("%2C");
                    break;
                case '\n':
                    sb.append("%0A");
                    break;
                case '\r':
                    sb.append("%0D");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    private String line(String kind, String... fields) {
        StringBuilder sb = new StringBuilder(kind);
        sb.append(',').append(System.currentTimeMillis()).append(',').append(replace(BossID.getPageId()));
        for (String field : fields) {
            sb.append(',').append(field);
        }
        return sb.toString();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static String idName(View view) {
        if (view == null || view.getId() == View.NO_ID) {
            return "";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return String.valueOf(view.getId());
        }
    }

    /**
     * Class names with the index in the parent, from below the root down to the view, e.g.
     * "LinearLayout[0]/Button[1]".
     */
    private static String viewPath(View view, View root) {
        if (view == null) {
            return "";
        }
        StringBuilder path = new StringBuilder();
        View current = view;
        while (current != null && current != root) {
            int index = 0;
            Object parent = current.getParent();
            if (parent instanceof ViewGroup) {
                index = ((ViewGroup) parent).indexOfChild(current);
            }
            path.insert(0, "/" + current.getClass().getSimpleName() + "[" + index + "]");
            current = parent instanceof View ? (View) parent : null;
        }
        return path.length() > 0 ? path.substring(1) : "";
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
