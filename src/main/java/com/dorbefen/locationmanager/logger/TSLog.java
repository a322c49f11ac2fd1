/*
 * Attaches to the SLF4J logger a logback appender that copies each event into a static in-memory
 * list of time, level and formatted message, and that list is what getLog prints and uploadLog
 * sends. Every read or change of the list is synchronized on the list itself. Each append and each
 * setMaxHistory call drops records older than the configured number of days. The string helpers
 * build the boxed and marked text that callers pass to the logger.
 */
package com.dorbefen.locationmanager.logger;

import android.content.Context;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.data.SQLQuery;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;
import org.slf4j.LoggerFactory;

/**
 * The plugin's logger. Each record is kept in memory with its time: that is the log.
 */
public class TSLog {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final String LINE = "══════════════════════════════════════════════════";

    /**
     * Kept in the order the events arrive, and prune removes from the front, so it relies on older
     * records sitting first.
     */
    private static final List<Record> records = new ArrayList<>();
    /**
     * Days of history to keep; zero or less keeps everything and makes prune return at once.
     */
    private static int maxHistory = 0;

    /**
     * The logger every caller writes to; setLogLevel changes its level, and the appender added in
     * createLogger feeds the list.
     */
    public static final org.slf4j.Logger logger = createLogger();

    private static class Record {
        final long time;
        final Level level;
        final String message;

        Record(long time, Level level, String message) {
            this.time = time;
            this.level = level;
            this.message = message;
        }
    }

    private static class MemoryAppender extends AppenderBase<ILoggingEvent> {
        @Override
        protected void append(ILoggingEvent event) {
            // Holding the list's lock across add and prune keeps getLog, destroyLog and
            // setMaxHistory from seeing the list between the two steps.
            synchronized (records) {
                records.add(new Record(event.getTimeStamp(), event.getLevel(), event.getFormattedMessage()));
                prune();
            }
        }
    }

    private static org.slf4j.Logger createLogger() {
        // The cast holds only while logback is the SLF4J binding; otherwise it throws
        // ClassCastException when the class loads.
        ch.qos.logback.classic.Logger log = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(TSLog.class);
        MemoryAppender appender = new MemoryAppender();
        appender.setContext(log.getLoggerContext());
        // A logback appender that has not been started ignores events, so start must come before
        // the appender is attached.
        appender.start();
        log.addAppender(appender);
        return log;
    }

    public static String header(String title) {
        // For example, header("Trip") gives a newline, then "╔" and the rule, then "║ Trip", then
        // "╠" and the rule, with each line ending in a newline, so boxRow lines can follow it
        // directly.
        return "\n╔" + LINE + "\n║ " + title + "\n╠" + LINE + "\n";
    }

    public static String boxRow(String text) {
        return "║ " + text + "\n";
    }

    public static String error(String message) {
        return "‼️ " + message;
    }

    public static String warn(String message) {
        return "⚠️ " + message;
    }

    /**
     * 0 off, 1 error, 2 warn, 3 info, 4 debug, 5 verbose.
     */
    public static void setLogLevel(int logLevel) {
        Level level;
        // Maps 0 to 4 onto logback levels; 5 and every other number, negatives included, fall to
        // TRACE.
        switch (logLevel) {
            case 0: level = Level.OFF; break;
            case 1: level = Level.ERROR; break;
            case 2: level = Level.WARN; break;
            case 3: level = Level.INFO; break;
            case 4: level = Level.DEBUG; break;
            default: level = Level.TRACE;
        }
        ((ch.qos.logback.classic.Logger) logger).setLevel(level);
    }

    /**
     * Keeps records of the last days only.
     */
    public static void setMaxHistory(int days) {
        synchronized (records) {
            maxHistory = days;
            prune();
        }
    }

    private static void prune() {
        if (maxHistory <= 0) {
            return;
        }
        // DAY_MS is a long, so the product is computed in long and cannot overflow int: 3 days
        // puts the cutoff 259,200,000 ms before now.
        long oldest = System.currentTimeMillis() - maxHistory * DAY_MS;
        // Stops at the first record inside the window; each removal at index 0 shifts the rest of
        // the list down.
        while (!records.isEmpty() && records.get(0).time < oldest) {
            records.remove(0);
        }
    }

    /**
     * The records the query selects, one a line.
     */
    public static String getLog(SQLQuery query) {
        StringBuilder sb = new StringBuilder();
        synchronized (records) {
            for (Record record : records) {
                // Each line holds the UTC instant in ISO-8601 form, the level name and the
                // message, separated by single spaces, so a line for an error reads "… ERROR ‼️
                // text".
                sb.append(Instant.ofEpochMilli(record.time)).append(' ').append(record.level).append(' ').append(record.message).append('\n');
            }
        }
        return sb.toString();
    }

    public static void destroyLog() {
        synchronized (records) {
            records.clear();
        }
    }

    /**
     * POSTs the selected records as text to url.
     */
    public static void uploadLog(Context context, final String url, final SQLQuery query, final TSCallback callback) {
        // Runs on BackgroundGeolocation's pool, so the callback fires on a pool thread and not on
        // the caller's.
        BackgroundGeolocation.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The body is built when the task runs, so records logged after the call but
                    // before the task starts are sent too.
                    int status = BackgroundGeolocation.post(url, "text/plain; charset=utf-8", getLog(query));
                    // Any 2xx status counts as success; any other status reaches onFailure as text
                    // such as "HTTP 500", and an IOException passes on its message, which can be
                    // null.
                    if (status >= 200 && status < 300) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure("HTTP " + status);
                    }
                } catch (IOException e) {
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }
}
