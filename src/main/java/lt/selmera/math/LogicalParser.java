/*
 * Compiles a logical expression into a tree of boolean nodes and evaluates that tree against
 * variable values. The constructor runs three steps in a fixed order. initOperators fills nodeHash
 * with prototype nodes, init tokenizes the text and rearranges it into postfix order with an
 * operator stack, and createTree folds that postfix list into one root operation. Each arithmetic
 * operand is handed to a FormulaParser, which is kept so that variables, the data model and
 * dispose reach it later. The nested node classes compare numeric sub-results or combine boolean
 * ones, and every eval starts at rootNode.
 */
package lt.selmera.math;

import java.util.ArrayList;
import java.util.Stack;

import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.util.DoubleComparator;

/**
 * The parser for logical expressions. This parser supports such operations as: <ul> <li>Not:        !</li>
 * <li>And:        &amp;&amp;</li> <li>Or:         ||</li> <li>Exclusive Or: ##</li> <li>Less:       &lt;</li>
 * <li>Less or Equal:        &lt;=</li> <li>Greater:    &gt;</li> <li>Greater or Equal: &gt;=</li> <li>Equal:        ==</li>
 * <li>Not Equal:    !=</li> </ul>
 * 
 * Example: (var0 < 0.23) && (var1 >= -1.0)
 * 
 */
public class LogicalParser extends AbstractFormulaParser {

  private static final long serialVersionUID = 5260823303352856083L;

  /**
   * Working list shared by init and createTree. init fills it with postfix tokens as Strings, and
   * createTree then replaces them in place with nodes until only the root is left.
   */
  private ArrayList<Object> output = new ArrayList<Object>();
  
  /**
   * Operator stack for the postfix conversion. It exists only while init runs and is set to null
   * at its end.
   */
  protected Stack<String> stack;
  /**
   * Every FormulaParser built for an operand, kept so that eval, setVariable, setDataModel and
   * dispose reach each of them.
   */
  private ArrayList<FormulaParser> formulas = new ArrayList<FormulaParser>();
  private AbstractOperation rootNode;
  
  public LogicalParser(String logicalExpression) throws Exception {
    // The prototypes must be registered before createTree clones them by token.
    initOperators();
    init(logicalExpression);
    rootNode = createTree();
  }
  
  /**Parses the token as a formula and puts its root node into the output at the given position. <br>
   * <font color="red">To use internally!!!</font>.
   * @param pos the position in the output
   * @param token the formula text
   * @throws Exception if formula is illegal
   */
  private void addFormula(int pos, String token) throws Exception {
    FormulaParser parser = new FormulaParser(token);
    // Uses the data model this parser holds at this moment; setDataModel later forwards a new one
    // to every stored parser.
    parser.setDataModel(dataModel);
    AbstractNode formula = parser.rootNode;
    // Overwrites the operand's String slot, so later passes of createTree find a node there.
    output.set(pos, formula);
    formulas.add(parser);
  }
  
  /**
   * Folds the postfix list from left to right. An operand becomes a node in place, and an operator
   * takes the one or two nodes just before it as children and replaces them and itself with one
   * node. Passes repeat until a single AbstractOperation remains. Example: x 1 < y 2 > && becomes
   * [Less, y, 2, >, &&], then [Less, Greater, &&], then [And], all in one pass.
   */
  @SuppressWarnings("unchecked")
  private AbstractOperation createTree() throws Exception {
    boolean tree = true;
    boolean error = false;
    while (tree && !error) {
      // Cleared only when a pass handles an operator or a boolean. A lone operand such as x
      // therefore ends the loop with an exception instead of looping forever.
      error = true;      
      for (int i=0; i<output.size(); i++) {
        if (output.get(i) instanceof String) {
          try {
            String token = (String) output.get(i);
            if (token.equals("!")){
              AbstractNode operation = (AbstractNode) nodeHash.get(token).clone();
              // Not takes only the node directly before it as its operand.
              setRightSide(i, operation, token);
              output.remove(i);
              // The operand slot now holds the Not node. Stepping i back makes the loop's next
              // index the element that followed the removed token.
              output.set((i - 1), operation);
              
              i--;
              if (i < 0) {
                i = 0;
              }
            } else if (FormulaUtil.isLogOperator(token)) {
              AbstractNode operation = (AbstractNode) nodeHash.get(token).clone();
              setRightSide(i, operation, token);
              // The right operand is at i-1 and the left one at i-2, because postfix order puts
              // operands before their operator.
              setLeftSide(i, operation, token);
              output.remove(i);
              output.remove((i - 1));
              output.set((i - 2), operation);
              
              // Three slots collapse into i-2, so after the loop's increment the scan resumes at
              // the element that followed the operator.
              i -= 2;
              if (i < 0) {
                i = 0;
              }
            } else if (FormulaUtil.isBoolean(token)) {
              AbstractNode operation = (AbstractNode) nodeHash.get(token).clone();
              // A boolean constant becomes its cloned node in place; this counts as progress for
              // the error flag.
              output.set(i, operation);       
            } else {
              // converting an operand alone does not clear the error flag
              if (token.equalsIgnoreCase("null")) {
                // A null operand becomes a Null node, whose numeric value is null for the
                // comparisons that use it.
                output.set(i, new Null());
                continue;
              }
              else {
                try {
                  addFormula(i, token);
                  continue;
                } catch (Exception e) {
                  // The outer catch also wraps this exception, so callers receive the generic
                  // message below instead.
                  throw new Exception("Error in logical expresion detected. No logical operations defined.");
                }                
              }
            }     
            error = false;
          } catch (Exception e) {
            // Any failure on this token is rethrown with one message. This includes an index below
            // zero when an operator has too few operands before it.
            throw new Exception("Error in formula detected. Please, check the formula."); 
          }
        }      
      }
      // Stops once the list has collapsed to one logical node; a lone arithmetic node does not
      // qualify.
      if (output.size() == 1 && output.get(0) instanceof AbstractOperation) {
        tree = false;
      }
    }
    if (error) {
      throw new Exception("Error in formula encountered.");
    }

    return (AbstractOperation) output.get(0);
  }
  
  /**
   * Shunting-yard conversion of the tokenizer output into output. Operands go straight out. Left
   * brackets, negations and any operator met on an empty stack are pushed, and a right bracket
   * pops down to its left bracket. Example: (x<1)&&(y>2) yields x 1 < y 2 > &&, with each
   * comparison emitted at its closing bracket and && emitted at the end.
   */
  @SuppressWarnings("unchecked")
  private void init(String logicalExpression) throws Exception {
    stack = new Stack<String>();    
    
    LogicalTokenizer tokens = new LogicalTokenizer(logicalExpression);
    while (tokens.hasMoreTokens()) {
      String token = tokens.nextToken();
      
      if (FormulaUtil.isBoolean(token)) {
        output.add(token);
        // A negation applies to the single boolean right after it, so it is emitted as soon as
        // that operand is.
        if (isLast("!")) {
          output.add(stack.pop());
        }      
      } else if (tokens.isOperator()){
        if (tokens.isLeftBracket() || tokens.isNegation() || stack.isEmpty()) {
          stack.push(token);
        } else {
          String top = stack.peek();
          // When compareOperators gives a negative result the top operator is emitted first, and
          // popping continues while the next stacked operator also outranks the new one.
          if (!tokens.isLeftBracket() && !tokens.isRightBracket() && !FormulaUtil.isLeftBracket(top)
              && !FormulaUtil.isRightBracket(top) && FormulaUtil.compareOperators(token, top) < 0) {
            output.add(stack.pop());
            while (!stack.isEmpty() && !FormulaUtil.isLeftBracket(stack.peek())
                && !FormulaUtil.isRightBracket(stack.peek()) && FormulaUtil.compareOperators(token, stack.peek()) < 0) {
              output.add(stack.pop());
            }
            stack.push(token);
          } else if (tokens.isRightBracket()) {
            try {
              // Pops down to the left bracket. If the stack empties first, peek throws and the
              // catch reports mismatched brackets.
              while (!FormulaUtil.isLeftBracket(top)) {
                output.add(stack.pop());
                top = stack.peek();
              }
              // Discards the left bracket itself, so brackets never reach output on this path.
              stack.pop();
              // A negation stacked before the bracket applies to the whole bracketed group, as in
              // !(x<1).
              if (isLast("!")) {
                output.add(stack.pop());
              }
            } catch (Exception e) {
              throw new Exception ("Missmatched paranthesis in formula.");
            }
          } else {
            // Covers an operator that does not outrank the top and an operator placed above a
            // bracket.
            stack.push(token);
          }
        }
      } else {
        // Anything else must be null or an expression FormulaUtil accepts. It stays as text until
        // createTree parses it.
        if (token.equalsIgnoreCase("null") || tokens.isExpression()) {
          output.add(token);          
        } else {
          throw new Exception("Error in formula detected. Please, check the formula."); 
        }
      }
    }
    
    // Flushes the waiting operators top first, so the one lowest in the stack comes last and
    // becomes the root.
    while (!stack.isEmpty()) {
      output.add(stack.pop());
    }
    stack.clear();
    stack = null;
  } 
  
  /**
   * Registers one prototype per token; createTree clones a new one for each occurrence, so no two
   * places in the tree share a node. Two spellings map to True and two to False, and the null key
   * also maps to True.
   */
  @SuppressWarnings("unchecked")
  private void initOperators(){
    nodeHash.put("<", new Less());
    nodeHash.put(">", new Greater());
    nodeHash.put("<=", new LessOrEqual());
    nodeHash.put(">=", new GreaterOrEqual());
    nodeHash.put("==", new Equal());
    nodeHash.put("!=", new NotEqual());
    nodeHash.put("!", new Not());
    nodeHash.put("&&", new And());
    nodeHash.put("||", new Or());
    nodeHash.put("##", new XOr());
    nodeHash.put(".f", new False());
    nodeHash.put(".t", new True());
    nodeHash.put("false", new False());
    nodeHash.put("true", new True());
    nodeHash.put("null", new True());
  }
  
  /**
   * True when operator is on top of the stack; an empty stack gives false instead of throwing.
   */
  private boolean isLast(String operator) {
    return !stack.isEmpty() && stack.peek().equals(operator);
  }
  
  @SuppressWarnings("unchecked")
  private void setLeftSide(int pos, AbstractNode operation, String token) throws Exception {
    if (output.get((pos - 2)) instanceof AbstractNode) {
      operation.setLeft((AbstractNode) output.get((pos - 2)));
    } else {
      String expression = (String) output.get((pos - 2));
      try {
        addFormula(pos, expression);
      } catch (Exception e) {
        throw new Exception("Illegal symbol in formula -> "+expression);
      }
    }    
  }
  
  /**
   * Attaches the element just before the operator as its right child. Elements there are already
   * nodes, because the scan converts each operand String as it passes it.
   */
  @SuppressWarnings("unchecked")
  private void setRightSide(int pos, AbstractNode operation, String token) throws Exception {
    if (output.get((pos - 1)) instanceof AbstractNode) {
      operation.setRight((AbstractNode) output.get((pos - 1)));
    } else {
      String expression = (String) output.get((pos - 1));
      try {
        addFormula(pos, expression);
      } catch (Exception e) {
        throw new Exception("Illegal symbol in formula -> "+expression);
      }
    }    
  }
  
  /**
   * Base of every node with a boolean result. Its numeric eval always throws, so a logical node
   * used as an operand of a numeric comparison raises a RuntimeException.
   */
  abstract class AbstractOperation extends AbstractNode {
    
    private static final long serialVersionUID = 6169078777068798728L;

    public abstract boolean evalOperation() throws NullPointerException;
    
    @Override
    public Double eval() {
      throw new RuntimeException("Cannot calculate numerical value of " +
      		"the logical expression.");
    }
  }
  
  
  // ============ math operations ==========
  
  class Less extends AbstractOperation {

    private static final long serialVersionUID = -8475064687356514723L;
    
    @Override
    public Object clone() {
      return new Less();
    }
    
    @Override
    public boolean evalOperation() {
      boolean less = false;
      // A null from either side fails unboxing with a NullPointerException, which is swallowed so
      // the comparison yields false.
      try {
        if (getLeft().eval() < getRight().eval()) {
          less = true;
        }
      } catch (NullPointerException e) {
      }      
      return less;
     }
  }
  
  class LessOrEqual extends AbstractOperation {

    private static final long serialVersionUID = -8538024677769114252L;
    
    @Override
    public Object clone() {
      return new LessOrEqual();
    }
    
    @Override
    public boolean evalOperation() {
      boolean lessequal = false;
      // Same null handling as Less: a null side yields false.
      try {
        if (getLeft().eval() <= getRight().eval()) {
          lessequal = true;
        }
      } catch (NullPointerException e) {
      }      
      return lessequal;
    }
  }
    
  class Greater extends AbstractOperation {

    private static final long serialVersionUID = -737499051487864741L;
    
    @Override
    public Object clone() {
      return new Greater();
    }
    
    @Override
    public boolean evalOperation() {
      boolean greater = false;
      // Same null handling as Less: a null side yields false.
      try {
        if (getLeft().eval() > getRight().eval()) {
          greater = true;
        }
      } catch (NullPointerException e) {
      }      
      return greater;
    }
  }
  
  class GreaterOrEqual extends AbstractOperation {

    private static final long serialVersionUID = -1228279455050615177L;
    
    @Override
    public Object clone() {
      return new GreaterOrEqual();
    }
    
    @Override
    public boolean evalOperation() {
      boolean greaterequal = false;
      // Same null handling as Less: a null side yields false.
      try {
        if (getLeft().eval() >= getRight().eval()) {
          greaterequal = true;
        }
      } catch (NullPointerException e) {
      }      
      return greaterequal;
    }
  }
  
  class Equal extends AbstractOperation {
    
    private static final long serialVersionUID = 3186705600140820810L;

    @Override
    public Object clone() {
      return new Equal();
    }
    
    @Override
    public boolean evalOperation() {
      boolean equal = false;
      // If either child is logical, both children are treated as logical and their boolean results
      // are compared.
      if (getLeft() instanceof AbstractOperation || getRight() instanceof AbstractOperation) {
        equal = (((AbstractOperation)getLeft()).evalOperation() == ((AbstractOperation)getRight()).evalOperation());
      } else {
        // In the numeric case two nulls are equal and a single null is unequal; otherwise
        // DoubleComparator decides.
        if (getLeft().eval() == null) {
           equal = (getRight().eval() == null);
        } else if (getRight().eval() == null) {
          equal = (getLeft().eval() == null);
        } else {
          equal = DoubleComparator.equals(getLeft().eval().doubleValue(), getRight().eval().doubleValue());
        } 
      }        
      return equal;
    }
  }
  
  class NotEqual extends AbstractOperation {
    
    private static final long serialVersionUID = -4579388835192105120L;

    @Override
    public Object clone() {
      return new NotEqual();
    }
    
    @Override
    public boolean evalOperation() {
      boolean notequal = false;
      // Mirrors Equal with each outcome negated.
      if (getLeft() instanceof AbstractOperation || getRight() instanceof AbstractOperation) {
        notequal = (((AbstractOperation)getLeft()).evalOperation() != ((AbstractOperation)getRight()).evalOperation());
      } else {
        if (getLeft().eval() == null) {
          notequal = (getRight().eval() != null);
        } else if (getRight().eval() == null) {
          notequal = (getLeft().eval() != null);
        } else {
          notequal = !DoubleComparator.equals(getLeft().eval().doubleValue(), getRight().eval().doubleValue());
        }
      }   
      
      return notequal;
    }
  }
  
  class True extends AbstractOperation {
    
    private static final long serialVersionUID = 3446513687818818127L;

    @Override
    public Object clone() {
      return new True();
    }
    
    @Override
    public boolean evalOperation() {
      return true;
    }
  }
  
  class False extends AbstractOperation {
    
    private static final long serialVersionUID = 8865925061459308335L;

    @Override
    public Object clone() {
      return new False();
    }
    
    @Override
    public boolean evalOperation() {
      return false;
    }
  }
  
  class Not extends AbstractOperation {

    private static final long serialVersionUID = -7757397058679250243L;
    
    @Override
    public Object clone() {
      return new Not();
    }
    
    @Override
    public boolean evalOperation() {
      // Reads only the right child, because createTree attaches a negation's operand through
      // setRightSide.
      return !((AbstractOperation) getRight()).evalOperation();
    }
  }
  
  class And extends AbstractOperation {

    private static final long serialVersionUID = -2964745060180086782L;
    
    @Override
    public Object clone() {
      return new And();
    }
    
    @Override
    public boolean evalOperation() {
      // Java's && short-circuits, so the right subtree is not evaluated when the left one is
      // false.
      return ((AbstractOperation) getLeft()).evalOperation() && ((AbstractOperation) getRight()).evalOperation();
    }
  }
  
  class Or extends AbstractOperation {

    private static final long serialVersionUID = 3162953735554657601L;
    
    @Override
    public Object clone() {
      return new Or();
    }
    
    @Override
    public boolean evalOperation() {
      // Java's || short-circuits, so the right subtree is not evaluated when the left one is true.
      return ((AbstractOperation) getLeft()).evalOperation() || ((AbstractOperation) getRight()).evalOperation();
    }
  }
  
  class XOr extends AbstractOperation {

    private static final long serialVersionUID = -8445608069347587731L;
    
    @Override
    public Object clone() {
      return new XOr();
    }
    
    @Override
    public boolean evalOperation() {
      // ^ on booleans always evaluates both subtrees.
      return ((AbstractOperation) getLeft()).evalOperation() ^ ((AbstractOperation) getRight()).evalOperation();
    }
  }
  
  /**
   * Node for the null literal. eval returns null, which the comparison nodes treat as a missing
   * value.
   */
  class Null extends AbstractNode {
    
    private static final long serialVersionUID = 6582625148244655426L;

    @Override
    public Object clone() {
      return new Null();
    }
    
    @Override
    public Double eval() {
      return null;
    }
  }
  
  /**Removes object. <br>
   * <font color="red">To use internally!!!</font>
   */
  @Override
  @Deprecated
  public void dispose() {
    // Releases every operand parser and the prototypes. rootNode becomes null, so a later eval
    // throws IllegalArgumentException.
    for (FormulaParser parser : formulas) {
      parser.dispose();
    }
    formulas.clear();
    rootNode = null;
    nodeHash.clear();
  }
  
  // =========================== Public methods =============================
  
  /**
   * Tests expression.
   * 
   * @throws IllegalArgumentException if the variable values were not set.
   * 
   * @return the test results
   */
  public boolean eval() {
    // Any NullPointerException escaping the tree, including one from a null rootNode, is reported
    // as unset variables.
    try {
      return rootNode.evalOperation();
    } catch (NullPointerException e) {
      throw new IllegalArgumentException("The variable values probably wasn't set.");
    } 
  }
  
  /**
   * Calculates the results for single variable expression.
   * 
   * @param value the value of the variable
   * @return the results
   */
  public boolean eval(double value) {    
    // Wraps the value in a one-element array and delegates to eval(Double[]).
    return eval(new Double[] { value });
  }
  
  /**
   * Calculates the results for this expression.
   * 
   * @param variables the values of the variables
   * 
   * @throws IllegalArgumentException if the variable values were not set.
   * 
   * @return the results
   */
  public boolean eval(Double[] variables) {
    // Every operand parser gets the same array, so a variable index means the same thing in each
    // operand.
    for (FormulaParser parser : formulas) {
      parser.setVariables(variables);
    }
    try {
      return rootNode.evalOperation();
    } catch (NullPointerException e) {
      throw new IllegalArgumentException("The variable values probably wasn't set.");
    }        
  }
  
  @Override
  public void setDataModel(DataModel dataModel) {
    // Sets the field first, then forwards the model to each operand parser already built by the
    // constructor.
    super.setDataModel(dataModel);
    for (FormulaParser parser : formulas) {
      parser.setDataModel(dataModel);
    }
  }
  
  public void setVariable(String paramName, int paramIndex) {
    for (FormulaParser parser : formulas) {
      parser.setVariable(paramName, paramIndex);
    }
  }
}
