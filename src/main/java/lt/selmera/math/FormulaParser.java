/*
 * Parses an infix formula string into a tree of AbstractNode objects and evaluates it with
 * supplied variable values. The constructor runs three steps in a fixed order: init fills the node
 * map shared through AbstractFormulaParser with prototype nodes, initStack turns the formula into
 * a reverse Polish token list in output, and createTree folds that list into one root node. Leaf
 * operands become Number, Variable or cloned constant nodes. Each variable name maps to one shared
 * Variable object, so setVariables and setVariable update every occurrence before eval walks the
 * tree.
 */
package lt.selmera.math;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Stack;

public class FormulaParser extends AbstractFormulaParser {

  private static final long serialVersionUID = -581566312424989978L;

  /**
   * Root of the parsed tree, set once by the constructor; eval reports IllegalArgumentException
   * while it is null, for example after dispose.
   */
  protected AbstractNode rootNode;

  /**
   * Keys are "x<n>", "index", "row" or "column"; getVariable reuses an existing entry instead of
   * making a second node for the same name.
   */
  private Hashtable<String, Variable> variables;

  /**
   * Reverse Polish token list from initStack; createTree then replaces entries in place with nodes
   * until only the root remains.
   */
  private ArrayList<Object> output;

  /**
   * Parse failures surface as an Exception here, so no half-built parser is returned; init must
   * come before createTree, which clones prototypes from the shared map.
   */
  public FormulaParser(String formula) throws Exception {
    this.variables = new Hashtable<String, Variable>();
    this.output = new ArrayList<Object>();
    this.init();
    this.initStack(formula);
    this.rootNode = createTree();
  }

  /**
   * Scans output left to right for a reducible token: a binary operator takes the two entries
   * before it, a function takes the one entry before it, and a lone leaf becomes a node only when
   * it is the whole list. Example: "2 3 4 * +" reduces at index 3 to "2 (3*4) +", i steps back to
   * 1, the loop moves to 2, and "+" leaves a single Plus node.
   */
  private AbstractNode createTree() throws Exception {

    boolean not_finished = true;
    boolean error_detected = false;

    while (not_finished && !error_detected) {
      // Assume failure until some token is reduced in this pass; a pass with no reduction ends the
      // loop and throws below.
      error_detected = true;
      for (int i = 0; i < this.output.size(); i++) {
        if (this.output.get(i) instanceof String) {
          try {
            String tmp = (String) this.output.get(i);
            if (FormulaUtil.isOperator(tmp)) {
              error_detected = false;
              // Clone so each tree position gets its own node rather than the shared prototype.
              AbstractNode node = (AbstractNode) AbstractFormulaParser.nodeHash.get(tmp).clone();
              // The right operand is the entry just before the operator and the left one the entry
              // before that, matching RPN order, so "5 2 -" gives 5-2.
              this.setRightSide(i, node, tmp);
              this.setLeftSide(i, node, tmp);
              // Remove the operator first, then its right operand, so the left operand's slot at
              // i-2 stays valid and receives the new node.
              this.output.remove(i);
              this.output.remove(i - 1);
              this.output.set(i - 2, node);
              // Step back to the new node's slot; the loop's i++ then resumes just after it, where
              // a later operator can consume it.
              i = i - 2 < 0 ? 0 : i - 2;
            } else if (FormulaUtil.isFunction(tmp)) {
              error_detected = false;
              AbstractNode node = (AbstractNode) AbstractFormulaParser.nodeHash.get(tmp).clone();
              this.setRightSide(i, node, tmp);
              this.output.remove(i);
              // A function has one operand, so the function and its argument collapse into the
              // argument's slot.
              this.output.set(i - 1, node);
              i = i - 1 < 0 ? 0 : i - 1;
            } else if ((FormulaUtil.isConstant(tmp) || FormulaUtil.isDouble(tmp) || FormulaUtil.isVariable(tmp))
                && this.output.size() == 1) {
              // A bare number, constant or variable becomes a node here only when it is the entire
              // formula, such as "x0" alone; otherwise setLeftSide and setRightSide convert leaves
              // as operators consume them.
              error_detected = false;
              AbstractNode node;
              if (FormulaUtil.isDouble(tmp)) {
                node = new Number(tmp);
                this.output.set(i, node);
              } else if (FormulaUtil.isVariable(tmp)) {
                node = this.getVariable(tmp);
                this.output.set(i, node);
              } else {
                node = (AbstractNode) AbstractFormulaParser.nodeHash.get(tmp).clone();
                this.output.set(i, node);
              }
            }

          } catch (Exception e) {
            // Every failure in the reduction, including a missing operand at i-1 or i-2 and the
            // symbol errors from setLeftSide and setRightSide, is reported with this one message.
            throw new Exception("Error in formula detected. Please, check the formula.");
          }
        }
      }
      // Finished only when the list has collapsed to exactly one node.
      if (this.output.size() == 1 && this.output.get(0) instanceof AbstractNode) {
        not_finished = false;
      }
    }

    if (error_detected) {
      throw new Exception("Error in formula encountered.");
    }

    return (AbstractNode) this.output.get(0);
  }

  /**
   * A name with an integer after its first character maps to key "x<n>", for example "x3" to key
   * "x3" and Variable(3); later lookups return that same object. Names whose suffix does not
   * parse, such as "$row$", fall into the catch and map to the index, row or column Variable,
   * created with -1.
   */
  private AbstractNode getVariable(String tmp) {
    try {
      Integer index = Integer.parseInt(tmp.substring(1));
      int length = this.variables.size();
      for (int i = 0; i < length; i++) {
        Variable variable = this.variables.get("x" + index);
        if (variable != null) {
          return variable;
        }
      }
      Variable variable = new Variable(index.intValue());
      this.variables.put("x" + index, variable);
      return variable;
    } catch (Exception e) {
      if (tmp.equals("$index$")) {
        Variable variable = this.variables.get("index");
        if (variable == null) {
          variable = new Variable(-1);
          this.variables.put("index", variable);
        }
        return variable;
      } else if (tmp.equals("$row$")) {
        Variable variable = this.variables.get("row");
        if (variable == null) {
          variable = new Variable(-1);
          this.variables.put("row", variable);
        }
        return variable;
      } else if (tmp.equals("$column$")) {
        Variable variable = this.variables.get("column");
        if (variable == null) {
          variable = new Variable(-1);
          this.variables.put("column", variable);
        }
        return variable;
      }
      // Any other name is rejected, with the parse error kept as the cause.
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Registers one prototype per operator, function and constant in the static map shared by all
   * parsers; put replaces earlier entries, so repeated construction keeps one prototype per key
   * and refills the map after dispose cleared it.
   */
  private void init() {
    AbstractFormulaParser.nodeHash.put("+", new Plus());
    AbstractFormulaParser.nodeHash.put("-", new Minus());
    AbstractFormulaParser.nodeHash.put("*", new Multiply());
    AbstractFormulaParser.nodeHash.put("/", new Divide());
    AbstractFormulaParser.nodeHash.put("%", new Module());
    AbstractFormulaParser.nodeHash.put("^", new Pow());

    AbstractFormulaParser.nodeHash.put("sin", new Sin());
    AbstractFormulaParser.nodeHash.put("cos", new Cos());
    AbstractFormulaParser.nodeHash.put("tan", new Tan());
    AbstractFormulaParser.nodeHash.put("asin", new ASin());
    AbstractFormulaParser.nodeHash.put("acos", new ACos());
    AbstractFormulaParser.nodeHash.put("atan", new ATan());
    AbstractFormulaParser.nodeHash.put("abs", new Abs());
    AbstractFormulaParser.nodeHash.put("exp", new Exp());
    AbstractFormulaParser.nodeHash.put("log", new Log());
    AbstractFormulaParser.nodeHash.put("lg", new Lg());
    AbstractFormulaParser.nodeHash.put("rnd", new Rnd());
    AbstractFormulaParser.nodeHash.put("sqrt", new Sqrt());
    AbstractFormulaParser.nodeHash.put("rad", new Rad());
    AbstractFormulaParser.nodeHash.put("deg", new Deg());
    AbstractFormulaParser.nodeHash.put("round", new Round());
    AbstractFormulaParser.nodeHash.put("floor", new Floor());
    AbstractFormulaParser.nodeHash.put("ceil", new Ceil());
    AbstractFormulaParser.nodeHash.put("mean", new Mean());
    AbstractFormulaParser.nodeHash.put("stdev", new StDev());
    AbstractFormulaParser.nodeHash.put("variance", new Variance());

    AbstractFormulaParser.nodeHash.put("pi", new PI());
    AbstractFormulaParser.nodeHash.put("e", new E());
  }

  /**
   * Shunting-yard conversion: numbers, variables and constants go straight to output, while
   * operators and functions wait on a stack until a later token of equal or lower priority, a
   * right bracket or the end of input pops them. Because equal priority also pops, binary
   * operators group left to right, so "2^3^2" yields "2 3 ^ 2 ^", that is (2^3)^2.
   */
  private void initStack(String formula) throws Exception {
    Stack<String> stack = new Stack<String>();
    FormulaTokenizer tokens = new FormulaTokenizer(formula);

    // Convert the formula to reverse polish notation.
    while (tokens.hasMoreTokens()) {
      String token = tokens.nextToken();
      if (tokens.isNumber() || tokens.isVariable() || tokens.isConstant()) {
        this.output.add(token);
      } else if (!tokens.isOperator() && !tokens.isFunction()) {
        throw new Exception("Error in formula detected. Please, check the formula.");
      } else {
        // unary minus
        if (token.equals("-")
            // if there is previous operator
            && (tokens.getPreviousToken() != null
                // or it is a very first token
                || tokens.getPosition() == 0)
            // and (it is a very first token or
            && (tokens.getPosition() == 0
                // a previous operator is a left bracket '('
                || FormulaUtil.isLeftBracket(tokens.getPreviousToken()))) {

          // A leading minus becomes subtraction from zero: "-2^2" turns into "0 2 2 ^ -", so the
          // power binds first and the result is -4.
          this.output.add("0");
        }
        // form rpn
        if (!tokens.isLeftBracket() && !stack.isEmpty()) {
          String cToken = stack.peek();
          // compareOperators(token, top) >= 0 means the top's priority is at least the token's; a
          // right bracket has priority 0, so it always enters this branch when the stack is not
          // empty.
          if (!FormulaUtil.isDouble(cToken) && !FormulaUtil.isConstant(cToken)
              && FormulaUtil.compareOperators(token, cToken) >= 0) {
            // If the token is a right bracket, pop operators onto the output
            // queue until the matching left bracket is reached
            if (tokens.isRightBracket()) {
              try {
                // Running out of stack before a "(" makes peek throw, which the catch reports as
                // mismatched brackets.
                while (!FormulaUtil.isLeftBracket(cToken)) {
                  this.output.add(stack.pop());
                  cToken = stack.peek();
                }
                stack.pop();
                // if there is a function token at the top of the operator stack,
                // then: pop the function from the operator stack onto the output
                // queue
                if (!stack.isEmpty() && FormulaUtil.isFunction(stack.peek())) {
                  this.output.add(stack.pop());
                }
                // The right bracket itself is never pushed.
                continue;
              } catch (Exception e) {
                throw new Exception("Missmatched paranthesis in formula.");
              }
            }
            // The top is always popped once, then popping continues while the next stack top binds
            // at least as tightly as the token.
            do {
              // pop the operator off the stack, onto the output queue
              cToken = stack.pop();
              this.output.add(cToken);
              // continue while the next operator is not a left bracket and has at
              // least the precedence of the token
            } while (!stack.isEmpty() && !FormulaUtil.isLeftBracket(stack.peek())
                && FormulaUtil.compareOperators(token, stack.peek()) >= 0);
          }
        }
        stack.push(token);
      }
    }

    // push rest of the tokens to empty the stack
    while (!stack.isEmpty()) {
      // Remaining tokens leave top first, so "1+2*3" ends as "1 2 3 * +".
      this.output.add(stack.pop());
    }
  }

  /**
   * Sets the left child from output[i-2]: a built subtree is attached as is, and a string becomes
   * a Number, a cloned constant or the shared Variable, while anything else throws. With i below 2
   * the get throws IndexOutOfBoundsException, which createTree reports as a formula error.
   */
  private void setLeftSide(int i, AbstractNode node, String tmp) throws Exception {

    if (this.output.get(i - 2) instanceof AbstractNode) {
      node.setLeft((AbstractNode) this.output.get(i - 2));
    } else {
      String operand = (String) this.output.get(i - 2);
      if (FormulaUtil.isDouble(operand)) {
        node.setLeft(new Number(operand));
      } else if (FormulaUtil.isConstant(operand)) {
        node.setLeft((AbstractNode) AbstractFormulaParser.nodeHash.get(operand).clone());
      } else if (FormulaUtil.isVariable(operand)) {
        node.setLeft(this.getVariable(operand));
      } else {
        throw new Exception("Illegal symbol in formula -> " + operand);
      }
    }
  }

  /**
   * Same conversion as setLeftSide but for output[i-1], which is the right operand of an operator
   * or the only argument of a function.
   */
  private void setRightSide(int i, AbstractNode node, String tmp) throws Exception {

    if (this.output.get(i - 1) instanceof AbstractNode) {
      node.setRight((AbstractNode) this.output.get(i - 1));
    } else {
      String operand = (String) this.output.get(i - 1);
      if (FormulaUtil.isDouble(operand)) {
        node.setRight(new Number(operand));
      } else if (FormulaUtil.isConstant(operand)) {
        node.setRight((AbstractNode) AbstractFormulaParser.nodeHash.get(operand).clone());
      } else if (FormulaUtil.isVariable(operand)) {
        node.setRight(this.getVariable(operand));
      } else {
        throw new Exception("Illegal symbol in formula -> " + operand);
      }
    }
  }

  /**
   * Clears the static node map shared by every parser, not only this instance's state; afterwards
   * eval on this instance throws IllegalArgumentException because the root is gone.
   */
  @Override
  @Deprecated
  public void dispose() {
    this.rootNode = null;
    AbstractFormulaParser.nodeHash.clear();
    this.output.clear();
    this.variables.clear();
  }

  /**
   * Evaluates with the variable values set so far, and any NullPointerException from evaluation is
   * rethrown as IllegalArgumentException.
   */
  public double eval() {
    double result;
    try {
      result = this.rootNode.eval();
    } catch (java.lang.NullPointerException ne) {
      throw new IllegalArgumentException("The variable values probably wasn't set.");
    }
    return result;
  }

  /**
   * The single value binds to x0 only.
   */
  public Double eval(double value) throws IllegalArgumentException {
    return this.eval(new Double[] {value});
  }

  /**
   * values[k] is assigned to xk before evaluating, so {1.5, 2.0} sets x0=1.5 and x1=2.0; variables
   * beyond the array keep their earlier values.
   */
  public Double eval(Double[] values) throws IllegalArgumentException {
    this.setVariables(values);
    try {
      return this.rootNode.eval();
    } catch (java.lang.NullPointerException ne) {
      throw new IllegalArgumentException("The variable values probably wasn't set.");
    }
  }

  /**
   * Takes the bare keys index, row and column, not the $...$ form written in formulas; a name that
   * the formula never used is silently ignored.
   */
  public void setVariable(String name, int value) {
    if (name.equals("index") || name.equals("row") || name.equals("column")) {
      Variable variable = this.variables.get(name);
      if (variable != null) {
        variable.setValue(value);
      }
    } else {
      throw new IllegalArgumentException("Variable name must be index, row or column.");
    }
  }

  /**
   * Entries with no matching x variable are skipped, and a null entry throws NullPointerException
   * here, outside eval's conversion.
   */
  protected void setVariables(Double[] values) {
    for (int i = 0; i < values.length; i++) {
      Variable variable = this.variables.get("x" + i);
      if (variable != null) {
        variable.setValue(values[i].doubleValue());
      }
    }
  }

}
