/* Stand-in of the form platform: a logger to standard error; debug only with -Dkd.log.debug=true. */
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public boolean isDebugEnabled() {
        return Boolean.getBoolean("kd.log.debug");
    }

    public void debug(String format, Object... args) {
        if (isDebugEnabled()) {
            print("DEBUG", format, args);
        }
    }

    public void warn(String format, Object... args) {
        print("WARN", format, args);
    }

    private void print(String level, String format, Object... args) {
        System.err.println(level + " " + name + " " + String.format(format.replace("{}", "%s"), args));
    }
}
