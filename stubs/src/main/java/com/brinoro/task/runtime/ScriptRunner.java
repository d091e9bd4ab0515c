/*
 * Stand-in for the host program's part in running tasks, which cannot be had: a short runner
 * that does for a script of tasks what the host does, and opens a task's parameter editor.
 */
package com.brinoro.task.runtime;

import com.brinoro.task.api.Cleanable;
import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskBeanInfo;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.model.gui.objectprops.AbstractTaskCustomParameterEditor;
import com.brinoro.task.model.gui.objectprops.TaskObjectPanel;

import java.awt.BorderLayout;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Runs a script of tasks:
 *
 * <pre>
 * # a comment
 * server.DiameterServerInitTask      task class, relative to com.brinoro.task.tasks.diameter, or a full name
 *     ownHost = 127.0.0.1            indented: parameter = value, converted to the setter's type
 *     AVPs += Vendor-Id = 10415      appends one entry to a list parameter; the first += clears its default
 *     Timeout = 10000                the host's own parameter: the task's execute timeout in ms
 *     userData = &lt;Sh-Data&gt;         lines indented deeper than a parameter line continue its value,
 *         &lt;RepositoryData/&gt;        joined with line breaks, less the parameter line's indent and 4 more
 *         &lt;/Sh-Data&gt;
 * </pre>
 *
 * Each task gets its BeanInfo defaults, then the script's values, and runs with one
 * {@link SystemTaskRuntime} shared by the script. The run stops at the first failure; at the end
 * every Cleanable attribute is cleaned up.
 *
 * <p>
 * Usage: <code>ScriptRunner SCRIPT</code>, or <code>ScriptRunner --edit TASK</code> to open the
 * task's parameter editor filled with its defaults.
 * </p>
 */
public class ScriptRunner {

    private static final String TASK_PACKAGE = "com.brinoro.task.tasks.diameter.";
    private static final String TIMEOUT = "Timeout";
    private static final String REPORT_RESULT = "ReportResult";

    private final PrintStream out;
    private final SystemTaskRuntime runtime;

    public ScriptRunner(PrintStream out) {
        this.out = out;
        this.runtime = new SystemTaskRuntime(out, 20000);
    }

    public SystemTaskRuntime getRuntime() {
        return runtime;
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 2 && "--edit".equals(args[0])) {
            edit(args[1], System.out);
        } else if (args.length == 1) {
            String script = new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8");
            System.exit(new ScriptRunner(System.out).run(script) ? 0 : 1);
        } else {
            System.err.println("usage: ScriptRunner SCRIPT | --edit TASK");
            System.exit(2);
        }
    }

    /**
     * @return true when every task ended OK
     */
    public boolean run(String script) {
        try {
            for (ScriptTask step : parse(script)) {
                if (!runTask(step)) {
                    return false;
                }
            }
            return true;
        } catch (IllegalArgumentException e) {
            out.println("FAILED: " + e.getMessage());
            return false;
        } finally {
            for (Object attribute : runtime.getAllAttributes()) {
                if (attribute instanceof Cleanable) {
                    ((Cleanable) attribute).cleanUp(runtime);
                }
            }
        }
    }

    private boolean runTask(ScriptTask step) {
        Map<String, String> variablesBefore = runtime.getVariables();
        Result result = new Result();
        try {
            Class<?> taskClass = taskClass(step.name);
            Task task = (Task) taskClass.getDeclaredConstructor().newInstance();
            Map<String, PropertyDescriptor> properties = properties(taskClass);
            Map<String, Object> values = new LinkedHashMap<>();
            for (PropertyDescriptor pd : properties.values()) {
                values.put(pd.getName(), pd.getValue(TaskBeanInfo.DEFAULT));
            }
            Set<String> appended = new HashSet<>();
            for (String[] parameter : step.parameters) {
                String name = parameter[0];
                if (!properties.containsKey(name)) {
                    throw new IllegalArgumentException("task " + step.name + " has no parameter " + name);
                }
                if (parameter.length == 3) {
                    if (appended.add(name)) {
                        values.put(name, new KeyValueVector());
                    }
                    ((KeyValueVector) values.get(name)).addKeyValue(parameter[1], parameter[2]);
                } else {
                    values.put(name, parameter[1]);
                }
            }
            for (Map.Entry<String, Object> value : values.entrySet()) {
                PropertyDescriptor pd = properties.get(value.getKey());
                if (pd.getWriteMethod() != null) {
                    Class<?> type = pd.getWriteMethod().getParameterTypes()[0];
                    pd.getWriteMethod().invoke(task, convert(value.getValue(), type, value.getKey()));
                } else if (TIMEOUT.equals(value.getKey())) {
                    result.timeout = (Integer) convert(value.getValue(), Integer.class, TIMEOUT);
                } else if (REPORT_RESULT.equals(value.getKey())) {
                    result.reportResult = (Boolean) convert(value.getValue(), Boolean.class, REPORT_RESULT);
                }
            }
            task.execute(runtime, result);
            out.println(step.name + " OK");
            return true;
        } catch (Exception e) {
            out.println(step.name + " FAILED: " + reason(e instanceof InvocationTargetException ? e.getCause() : e));
            return false;
        } finally {
            if (result.reportResult && result.data != null) {
                out.println(result.data.toString().trim().replaceAll("(?m)^", "    "));
            }
            runtime.getVariables().forEach((name, value) -> {
                if (!variablesBefore.containsKey(name) || !Objects.equals(value, variablesBefore.get(name))) {
                    out.println("  variable " + name + " = " + value);
                }
            });
            out.println("  bytes read " + result.bytesRead + ", written " + result.bytesWritten);
        }
    }

    /**
     * Opens the task's parameter editor, filled with its BeanInfo defaults; OK prints each
     * parameter as name = value.
     */
    public static void edit(String taskName, PrintStream out) throws Exception {
        Class<?> taskClass = taskClass(taskName);
        List<TaskParameter> parameters = defaultParameters(taskClass);
        AbstractTaskCustomParameterEditor editor = (AbstractTaskCustomParameterEditor) Class
                .forName(taskClass.getName() + "ParameterEditor").getDeclaredConstructor().newInstance();
        SwingUtilities.invokeAndWait(() -> {
            TaskObjectPanel panel = new TaskObjectPanel(editor);
            editor.initParameters(panel, parameters);
            JFrame frame = new JFrame(taskName);
            JButton ok = new JButton("OK");
            ok.addActionListener(e -> {
                editor.applyParameters(parameters);
                for (TaskParameter parameter : parameters) {
                    out.println(format(parameter));
                }
                frame.dispose();
            });
            frame.add(panel, BorderLayout.CENTER);
            frame.add(ok, BorderLayout.SOUTH);
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.pack();
            frame.setVisible(true);
        });
    }

    /**
     * @return a parameter for every BeanInfo property, holding its default
     */
    public static List<TaskParameter> defaultParameters(Class<?> taskClass) throws ReflectiveOperationException {
        List<TaskParameter> parameters = new ArrayList<>();
        for (PropertyDescriptor pd : properties(taskClass).values()) {
            parameters.add(new TaskParameter(pd.getName(), pd.getValue(TaskBeanInfo.DEFAULT)));
        }
        return parameters;
    }

    /**
     * @return the parameter as script lines: name = value, its further lines indented by 4, or one
     *         name += key = value per entry
     */
    public static String format(TaskParameter parameter) {
        if (!(parameter.getValue() instanceof KeyValueVector)) {
            return parameter.getName() + " = " + String.valueOf(parameter.getValue()).replace("\n", "\n    ");
        }
        KeyValueVector kvv = (KeyValueVector) parameter.getValue();
        StringBuilder sb = new StringBuilder(parameter.getName() + " =");
        for (int i = 0; i < kvv.size(); i++) {
            sb.append('\n').append(parameter.getName()).append(" += ").append(kvv.keyAt(i)).append(" = ")
                    .append(kvv.valueAt(i));
        }
        return sb.toString();
    }

    /**
     * @return the messages of the exception and its causes, each one that adds something
     */
    private static String reason(Throwable e) {
        StringBuilder sb = new StringBuilder();
        for (Throwable t = e; t != null; t = t.getCause()) {
            String message = t.getMessage() != null ? t.getMessage() : t.toString();
            if (sb.indexOf(message) < 0) {
                sb.append(sb.length() == 0 ? "" : " <- ").append(message);
            }
        }
        return sb.toString();
    }

    private static Class<?> taskClass(String name) throws ClassNotFoundException {
        try {
            return Class.forName(TASK_PACKAGE + name);
        } catch (ClassNotFoundException e) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e2) {
                throw new ClassNotFoundException("unknown task " + name);
            }
        }
    }

    private static Map<String, PropertyDescriptor> properties(Class<?> taskClass) throws ReflectiveOperationException {
        BeanInfo beanInfo = (BeanInfo) Class.forName(taskClass.getName() + "BeanInfo").getDeclaredConstructor()
                .newInstance();
        Map<String, PropertyDescriptor> properties = new LinkedHashMap<>();
        for (PropertyDescriptor pd : beanInfo.getPropertyDescriptors()) {
            properties.put(pd.getName(), pd);
        }
        return properties;
    }

    /**
     * Converts a default or a script value to String, StringBuffer, Integer, Long, Boolean or
     * KeyValueVector (from an empty text only).
     */
    private static Object convert(Object value, Class<?> type, String name) {
        if (type.isInstance(value)) {
            return value;
        }
        String text = String.valueOf(value).trim();
        try {
            if (type == String.class) {
                return text;
            } else if (type == StringBuffer.class) {
                return new StringBuffer(text);
            } else if (type == Integer.class || type == int.class) {
                return Integer.valueOf(text);
            } else if (type == Long.class || type == long.class) {
                return Long.valueOf(text);
            } else if (type == Boolean.class || type == boolean.class) {
                if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false")) {
                    throw new IllegalArgumentException();
                }
                return Boolean.valueOf(text);
            } else if (type == KeyValueVector.class && text.isEmpty()) {
                return new KeyValueVector();
            }
        } catch (IllegalArgumentException e) {
            // reported below
        }
        throw new IllegalArgumentException("parameter " + name + ": can not use '" + value + "' as "
                + type.getSimpleName() + (type == KeyValueVector.class ? " (add entries with +=)" : ""));
    }

    public static List<ScriptTask> parse(String script) {
        List<ScriptTask> tasks = new ArrayList<>();
        int lineNumber = 0;
        String[] continued = null;
        int continuedIndent = 0;
        for (String line : script.split("\r?\n")) {
            lineNumber++;
            String text = line.trim();
            int indent = 0;
            while (indent < line.length() && Character.isWhitespace(line.charAt(indent))) {
                indent++;
            }
            if (continued != null && !text.isEmpty() && indent > continuedIndent) {
                continued[continued.length - 1] += '\n' + line.substring(Math.min(indent, continuedIndent + 4));
                continue;
            }
            if (text.isEmpty() || text.startsWith("#")) {
                continue;
            }
            if (!Character.isWhitespace(line.charAt(0))) {
                tasks.add(new ScriptTask(text));
                continued = null;
                continue;
            }
            int eq = text.indexOf('=');
            if (tasks.isEmpty() || eq <= 0) {
                throw new IllegalArgumentException("line " + lineNumber + ": expected 'name = value': " + text);
            }
            List<String[]> parameters = tasks.get(tasks.size() - 1).parameters;
            if (text.charAt(eq - 1) == '+') {
                String entry = text.substring(eq + 1);
                int entryEq = entry.indexOf('=');
                if (entryEq <= 0) {
                    throw new IllegalArgumentException("line " + lineNumber + ": expected 'name += key = value': " + text);
                }
                parameters.add(continued = new String[] {text.substring(0, eq - 1).trim(),
                        entry.substring(0, entryEq).trim(), entry.substring(entryEq + 1).trim()});
            } else {
                parameters.add(continued = new String[] {text.substring(0, eq).trim(), text.substring(eq + 1).trim()});
            }
            continuedIndent = indent;
        }
        return tasks;
    }

    /**
     * A task line and its parameters: {name, value}, or {name, key, value} for +=.
     */
    public static class ScriptTask {
        public final String name;
        public final List<String[]> parameters = new ArrayList<>();

        ScriptTask(String name) {
            this.name = name;
        }
    }

    /**
     * What the task reports, and its execute timeout and ReportResult settings.
     */
    private static class Result implements TaskResultHandler {
        int timeout = -1;
        boolean reportResult = true;
        StringBuffer data;
        long bytesRead;
        long bytesWritten;

        @Override
        public int getExecuteTimeout() {
            return timeout;
        }

        @Override
        public void reportNumTransactions(long transactions) {
        }

        @Override
        public void setStringData(StringBuffer data) {
            this.data = data;
        }

        @Override
        public void setByteData(byte[] data) {
        }

        @Override
        public void reportBytesRead(long bytes) {
            bytesRead = bytes;
        }

        @Override
        public void reportBytesWritten(long bytes) {
            bytesWritten = bytes;
        }
    }
}
