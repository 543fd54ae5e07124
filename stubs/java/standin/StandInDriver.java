// Part of the stand-in for the mining server (PostgreSQL plays the server), not the server itself.
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.*;
import java.util.*;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * JDBC driver for URLs "jdbc:standin:" + what follows "jdbc:postgresql:". It hands everything to
 * PostgreSQL's driver and first translates the SQL text in two ways (see {@link #translate}).
 */
public class StandInDriver implements Driver {
  private static final String PREFIX = "jdbc:standin:";
  private static final Set<String> SQL_METHODS = new HashSet<String>(Arrays.asList("prepareStatement",
      "prepareCall", "nativeSQL", "execute", "executeQuery", "executeUpdate", "executeLargeUpdate", "addBatch"));
  private static final Pattern TABLE_JOIN =
      Pattern.compile("(?i),\\s*TABLE\\s*\\(\\s*([\\w.]+)\\s*\\)\\s*\\(\\+\\)\\s*(\\w+)");
  private static final Pattern WORD = Pattern.compile("\\w+");
  private static final Pattern STARTS_SELECT = Pattern.compile("(?i)\\s*SELECT\\b");
  private static final Pattern NEEDS_ALIAS = Pattern.compile("(?i)\\s*(WHERE\\b|ORDER\\b|GROUP\\b|UNION\\b|\\)|,|$)");
  private static final Set<String> ENDS_FROM = new HashSet<String>(
      Arrays.asList("SELECT", "WHERE", "GROUP", "ORDER", "HAVING", "UNION", "ON"));

  private final Driver real = new org.postgresql.Driver();

  static {
    try {
      DriverManager.registerDriver(new StandInDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  /**
   * (a) ", TABLE(expr) (+) alias" becomes " LEFT JOIN LATERAL unnest(expr) alias ON true";
   * (b) a FROM-list subquery "(SELECT ...)" with no alias gets " sq1", " sq2", ...
   */
  public static String translate(String sql) {
    return sql == null ? null : aliasSubqueries(TABLE_JOIN.matcher(sql).replaceAll(" LEFT JOIN LATERAL unnest($1) $2 ON true"));
  }

  private static String aliasSubqueries(String sql) {
    StringBuilder out = new StringBuilder();
    Deque<Boolean> subquery = new ArrayDeque<Boolean>(); // for each open "(": is it a FROM subquery?
    Deque<Boolean> inFrom = new ArrayDeque<Boolean>();   // for each depth: inside a FROM list?
    inFrom.push(false);
    String last = "";                                      // last word (upper case) or punctuation
    int n = 0;
    for (int i = 0; i < sql.length(); i++) {
      char ch = sql.charAt(i);
      if (ch == '\'') {
        int end = sql.indexOf('\'', i + 1);
        end = end < 0 ? sql.length() : end + 1;
        out.append(sql, i, end);
        i = end - 1;
        last = "'";
      } else if (Character.isLetterOrDigit(ch) || ch == '_') {
        Matcher w = WORD.matcher(sql).region(i, sql.length());
        w.lookingAt();
        last = w.group().toUpperCase();
        out.append(w.group());
        i = w.end() - 1;
        if (last.equals("FROM") || ENDS_FROM.contains(last)) {
          inFrom.pop();
          inFrom.push(last.equals("FROM"));
        }
      } else {
        out.append(ch);
        if (ch == '(') {
          boolean fromItem = last.equals("FROM") || last.equals(",") && inFrom.peek();
          subquery.push(fromItem && STARTS_SELECT.matcher(sql).region(i + 1, sql.length()).lookingAt());
          inFrom.push(false);
        } else if (ch == ')' && !subquery.isEmpty()) {
          inFrom.pop();
          if (subquery.pop() && NEEDS_ALIAS.matcher(sql).region(i + 1, sql.length()).lookingAt()) {
            out.append(" sq").append(++n);
          }
        }
        if (!Character.isWhitespace(ch)) {
          last = String.valueOf(ch);
        }
      }
    }
    return out.toString();
  }

  @SuppressWarnings("unchecked")
  private static <T> T wrap(Class<T> type, final Object target, final Object conn) {
    return (T) Proxy.newProxyInstance(StandInDriver.class.getClassLoader(), new Class<?>[] {type},
        new InvocationHandler() {
          public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
            String name = m.getName();
            if (name.equals("equals") && a != null && a.length == 1) {
              return proxy == a[0];
            }
            if (a != null && a.length > 0 && a[0] instanceof String && SQL_METHODS.contains(name)) {
              a[0] = translate((String) a[0]);
            }
            Object r;
            try {
              r = m.invoke(target, a);
            } catch (InvocationTargetException e) {
              throw e.getCause();
            }
            Object c = conn == null ? proxy : conn;
            if (name.equals("unwrap")) {
              return r;
            } else if (r instanceof CallableStatement) {
              return wrap(CallableStatement.class, r, c);
            } else if (r instanceof PreparedStatement) {
              return wrap(PreparedStatement.class, r, c);
            } else if (r instanceof Statement) {
              return wrap(Statement.class, r, c);
            } else if (r instanceof Connection) {
              return c;
            }
            return r;
          }
        });
  }

  public boolean acceptsURL(String url) {
    return url != null && url.startsWith(PREFIX);
  }

  private static String realUrl(String url) {
    return "jdbc:postgresql:" + url.substring(PREFIX.length());
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }
    Connection c = real.connect(realUrl(url), info);
    return c == null ? null : wrap(Connection.class, c, null);
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    return real.getPropertyInfo(acceptsURL(url) ? realUrl(url) : url, info);
  }

  public int getMajorVersion() {
    return 1;
  }

  public int getMinorVersion() {
    return 0;
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException("getParentLogger");
  }
}
