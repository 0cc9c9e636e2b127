package lt.selmera.math;

import java.lang.reflect.Array;

/**
 * Utility class for matrix operations. 
 *
 */
public class MatrixUtils {

  /**
   * Returns true if one matrix is transposed form of the other.
   * 
   * @param matrix1 the first matrix
   * @param matrix2 the second matrix
   * 
   * @return true if first parameter is transposed version of the other parameter
   */
  public static <T> boolean isTransposed(T[][] matrix1, T[][] matrix2) {
    // Cells are compared by reference, so equal boxed values in distinct objects count as
    // different. An empty matrix1 gives true, and only cells covered by matrix1 are checked.
    for (int i = 0; i < matrix1.length; i++) {
      for (int j = 0; j < matrix1[i].length; j++) {
        if (matrix1[i][j] != matrix2[j][i]) {
          return false;
        }
      }      
    } 
    
    return true;
  }

  /**
   * Transponuoja matricą;
   * 
   * @param source Matrica kurią reikia transponuoti
   * 
   * @return transponuota matrica
   */
  public static Double[][] transpose(Double[][] source) {
    // Assumes a rectangular, non-empty source; a 2x3 source yields a 3x2 result.
    int width = source[0].length;
    int height = source.length;

    Double[][] data = (Double[][]) Array.newInstance(Double.class, width, height);
    
    for (int i = 0; i < data.length; i++) {
      for (int j = 0; j < data[i].length; j++) {
        data[i][j] = source[j][i];
      }
    }

    return data;
  }
}
