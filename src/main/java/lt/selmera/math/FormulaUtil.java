/*
 * Static token classifiers and the operator priority table that FormulaParser relies on while
 * converting and folding formulas. Functions, constants and booleans match case-insensitively,
 * while brackets, arithmetic operators and logical operators match exactly.
 */
package lt.selmera.math;

public class FormulaUtil {

  protected static final String operators = "+*-/%^()";

  private static final String variables_prefix = "x";

  private static final String[] functions =
      { "sin", "cos", "tan", "asin", "acos", "atan",

          "abs", "exp", "log", "lg", "sqrt",

          "rad", "deg", "round", "floor", "ceil",

          "mean", "stdev", "variance" };

  private static final String[] constants = { "PI", "E", "rnd" };

  protected static final String logDelimiters = "&|!=<>()#";

  protected static final String[] logOperation =
      { "&&", "||", "!", "!=", "==", "<", "<=", ">", ">=", "(", ")", "##" };

  private static final String[] booleanVal = new String[] { ".f", ".t", "false", "true" };

  private FormulaUtil() {
    // prevent instantiation
  }

  /**
   * Returns -1 when op1 binds tighter, 1 when it binds looser and 0 when equal, so ("*", "+")
   * gives -1 because 6 > 5; unknown symbols throw through getPriority.
   */
  public static int compareOperators(String op1, String op2) throws Exception {
    int n1 = FormulaUtil.getPriority(op1);
    int n2 = FormulaUtil.getPriority(op2);
    // negative when op1 has the higher priority
    if (n1 > n2) {
      return -1;
    } else if (n1 < n2) {
      return 1;
    }

    return 0;
  }

  /**
   * True only if needle equals one single character of haystack, so a multi-character or empty
   * needle gives false.
   */
  static boolean contains(final String haystack, String needle) {
    boolean found = false;
    int size = haystack.length();
    for (int i = 0; i < size; i++) {
      if (needle.equals(String.valueOf(haystack.charAt(i)))) {
        found = true;
        break;
      }
    }
    return found;
  }

  /**
   * A higher number binds tighter: functions 8, ^ 7, * / % 6, + - 5, logical operators from || at
   * 4 down to ! at 1, and brackets 0, so ordinary operators never pop a pending left bracket.
   */
  static int getPriority(String op) throws Exception {
    if (op.equals("+") || op.equals("-")) {
      return 5;
    } else if (op.equals("*") || op.equals("/") || op.equals("%")) {
      return 6;
    } else if (op.equals("^")) {
      return 7;
    } else if (FormulaUtil.isFunction(op)) {
      return 8;
    } else if (op.equals("(") || op.equals(")")) {
      return 0;
    } else if (op.equals("!")) {
      return 1;
    } else if (op.equals("&&") || op.equals("##")) {
      return 3;
    } else if (op.equals("||")) {
      return 4;
    } else if (op.equals("!=") || op.equals("==") || op.equals(">=") || op.equals("<=")
        || op.equals("<") || op.equals(">")) {
      return 2;
    } else {
      throw new Exception("Wrong delimeter supplied for comparison. Only +-*/%^() are allowed.");
    }
  }

  /**
   * Case-insensitive, so "TRUE" and ".F" also match.
   */
  public static boolean isBoolean(String value) {
    for (String element : FormulaUtil.booleanVal) {
      if (element.equalsIgnoreCase(value)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isConstant(String name) {
    for (int i = 0; i < FormulaUtil.constants.length; i++) {
      if (FormulaUtil.constants[i].equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Anything Double.parseDouble accepts counts, such as "1e3" or "NaN"; null gives false because
   * the exception is caught.
   */
  public static boolean isDouble(String text) {
    try {
      Double.parseDouble(text);
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * Builds a parser only to see whether it throws; dispose then clears the node map that all
   * parsers share.
   */
  public static boolean isExpression(String formula) {
    try {
      // this will initiate parser
      new FormulaParser(formula).dispose();
    } catch (Exception e) {
      return false;
    }

    return true;
  }

  public static boolean isFunction(String name) {
    for (int i = 0; i < FormulaUtil.functions.length; i++) {
      if (FormulaUtil.functions[i].equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isInteger(String text) {
    try {
      Integer.parseInt(text);
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  public static boolean isLeftBracket(String token) {
    if (token.equals("(")) {
      return true;
    } else {
      return false;
    }
  }

  public static boolean isLogOperator(String token) {
    for (String element : FormulaUtil.logOperation) {
      if (element.equals(token)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Substring test on the operator string, so each single operator character and both brackets
   * count as operators.
   */
  public static boolean isOperator(String token) {
    return FormulaUtil.operators.contains(token);
  }

  public static boolean isRightBracket(String token) {
    if (token.equals(")")) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * $index$, $row$ and $column$ are variables; otherwise a name needs "x" followed by an integer,
   * such as "x12". A bare "x" throws IllegalArgumentException instead of returning false, while
   * "xy" returns false.
   */
  public static boolean isVariable(String name) {
    if (name.equals("$index$") || name.equals("$row$") || name.equals("$column$")) { return true; }
    if (name.startsWith(FormulaUtil.variables_prefix)) {
      try {
        if (name.length() > 1) {
          return FormulaUtil.isInteger(name.substring(1));
        } else {
          throw new IllegalArgumentException(
              "There is no index specified to x variable. e.g. x0, x1 and etc.");
        }
      } catch (Exception e) {
        throw new IllegalArgumentException(
            "There is no index specified to x variable. e.g. x0, x1 and etc.");
      }
    } else {
      return false;
    }
  }

}
