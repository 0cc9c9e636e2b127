/*
 * Splits a logical expression into a queue of tokens: logical operators, brackets, and whole
 * arithmetic expressions that sit between operators. The constructor does all the work up front.
 * tokenize cuts the text at operator characters and joins pairs into two-character operators, then
 * handleBrackets peels unmatched leading or trailing brackets off each operand run. nextToken
 * hands the tokens out from the front, tracking their positions and the previous token.
 */
package lt.selmera.math;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The tokenizer for logical expressions.
 * 
 */
public class LogicalTokenizer extends AbstractTokenizer {
  
  /**
   * Finished tokens, consumed from the front by nextToken; hasMoreTokens is true while any remain.
   */
  ArrayList<String> tokens;
  private int position = 0;
  private int nextPosition = 0;
  private String previousToken = null;
  
  public LogicalTokenizer(String expression) throws Exception {
    tokens = new ArrayList<String>();
    // Spaces are dropped and the text is lowercased, so positions count characters of this reduced
    // form.
    String exp = expression.replace(" ", "").toLowerCase();
    ArrayList<String> list = new ArrayList<String>();

    tokenize(exp, list);

    String currentToken = "";
    int bracketPos = 0;

    for (int i = 0; i < list.size(); i++) {
      String token = list.get(i);
      // Non-bracket logical operators split the raw pieces. Everything in between, brackets
      // included, accumulates into currentToken, and bracketPos marks the list index where that
      // run starts.
      if (FormulaUtil.isLogOperator(token) && !FormulaUtil.isLeftBracket(token) && !FormulaUtil.isRightBracket(token)) {
        handleBrackets(i, currentToken, bracketPos, list);
        tokens.add(token);
        bracketPos = i + 1;
        currentToken = "";
      } else {
        // The last piece closes the run, with list.size() as its end index.
        if ((i + 1) == list.size()) {
          currentToken += token;
          handleBrackets(i + 1, currentToken, bracketPos, list);
        } else {
          currentToken += token;
        }
      }
    }
  }
  
  private void addToList(int startPos, int endPos, ArrayList<String> tokenList) {
    for (int i = startPos; i < endPos; i++) {
      tokens.add(tokenList.get(i));
    }
  }
  
  /**
   * Keeps the whole run as one token when FormulaUtil accepts it as an expression; otherwise it
   * falls back to the run's raw pieces.
   */
  private void evaluateExpression(int bracketPos, int endPos, String expression, ArrayList<String> tokenList) {
    if (FormulaUtil.isExpression(expression)) {
      tokens.add(expression);
    } else {
      addToList(bracketPos, endPos, tokenList);
    }
  }
  
  /**
   * Balances one operand run. Left bracket positions are gathered forward and right ones backward.
   * With more left brackets, leading ones are split off as separate tokens until the counts match;
   * with more right brackets, trailing ones are. Example: in (x<1), the run (x gives ( then x, and
   * the run 1) gives 1 then ). Each stripped bracket counts as one piece of tokenList.
   */
  private void handleBrackets(int endPos, String currentToken, int bracketPos, ArrayList<String> tokenList) {
    ArrayList<Integer> leftBrackets = new ArrayList<Integer>();
    ArrayList<Integer> rightBrackets = new ArrayList<Integer>();
    int leftBracketPos = 0;

    for (int i = 0; i < currentToken.length(); i++) {
      if (FormulaUtil.isLeftBracket(String.valueOf(currentToken.charAt(i)))) {
        leftBrackets.add(i);
      }
    }
    for (int i = currentToken.length() - 1; i >= 0; i--) {
      if (FormulaUtil.isRightBracket(String.valueOf(currentToken.charAt(i)))) {
        rightBrackets.add(i);
      }
    }
    if (leftBrackets.size() == rightBrackets.size()) {
      evaluateExpression(bracketPos, endPos, currentToken, tokenList);
    } else if (leftBrackets.size() > rightBrackets.size()) { // - (5+3),- (x#y([A, B;C, D]))
      int leftBracketsCount = 0;
      for (int i = 0; i < leftBrackets.size(); i++) {
        // A bracket counts as leading only while the i-th left bracket sits at character i.
        // Stripping also stops once the remaining left brackets match the right ones.
        if ((leftBrackets.size() - leftBracketsCount == rightBrackets.size()) || leftBrackets.get(i) != i) {
          break;
        }
        leftBracketsCount++;
        leftBracketPos = i;
      }
      if (leftBracketsCount > 0) {
        addToList(bracketPos, bracketPos + leftBracketsCount, tokenList);
        evaluateExpression(bracketPos + leftBracketsCount, endPos, currentToken.substring(leftBrackets.get(leftBracketPos) + 1),
            tokenList);
      } else {
        addToList(bracketPos, endPos, tokenList);
      }
    } else { // x+(5-x))
      int rightBracketsCount = 0;
      int rightBracketPos = 0;
      for (int i = 0; i < rightBrackets.size(); i++) {
        if ((leftBrackets.size() == rightBrackets.size() - rightBracketsCount)
            || rightBrackets.get(i) != (currentToken.length() - i - 1)) {
          break;
        }
        rightBracketsCount++;
        rightBracketPos = i;
      }
      if (rightBracketsCount > 0) {
        String exp = currentToken.substring(0, rightBrackets.get(rightBracketPos));
        evaluateExpression(bracketPos, endPos - rightBracketsCount, exp, tokenList);
        addToList(endPos - rightBracketsCount, endPos, tokenList);
      } else {
        addToList(bracketPos, endPos, tokenList);
      }
    }
    leftBrackets.clear();
    rightBrackets.clear();
  }
  
  private void tokenize(String expression, ArrayList<String> tokenList) {
    // Delimiters are returned as tokens, so each operator character or bracket arrives on its own.
    StringTokenizer tokens = new StringTokenizer(expression, "&|!=<>()#", true);
    String nextToken = null;
    String currentToken = null;
    while (tokens.hasMoreTokens() || nextToken != null) {
      if (nextToken == null) {
        currentToken = tokens.nextToken();
      } else {
        currentToken = nextToken;
        nextToken = null;
      }
      if ("&|!=<>()#".contains(currentToken)) {
        if (tokens.hasMoreTokens()) {
          nextToken = tokens.nextToken();
          // Joins two delimiter characters, such as < and =, when the pair forms a logical
          // operator.
          if (!FormulaUtil.isLogOperator(currentToken + nextToken)) {
            tokenList.add(currentToken);
            // the following token is examined again on the next pass
            continue;
          }
          currentToken += nextToken;
          nextToken = null;
        }
      }
      tokenList.add(currentToken);
    }
  }
  
  @Override
  public int getPosition() {
    return position;
  }
  
  @Override
  public String getPreviousToken() {
    return previousToken;
  }
  
  @Override
  public boolean hasMoreTokens() {
    return !tokens.isEmpty();
  }

  public boolean isExpression() {
    return FormulaUtil.isExpression(token);
  }

  public boolean isNegation() {
    return token.equals("!");
  }
  
  public boolean isOperator() {
    return FormulaUtil.isLogOperator(token);
  }

  @Override
  public String nextToken() {
    // position becomes this token's start in the reduced text. Example: x, <, 1 start at 0, 1 and
    // 2.
    position = nextPosition;
    previousToken = token;
    token = tokens.get(0);
    tokens.remove(0);
    nextPosition += token.length();
    return token;
  }
  
}
