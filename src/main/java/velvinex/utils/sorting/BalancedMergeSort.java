/*
 * Sorts a record set by an external balanced merge on swap files. The input is cut into chunks of
 * numberRecords, each chunk is sorted in memory, and the chunks are written as runs to one set of
 * swap files in turn. Merge passes then read runs from one set and write merged runs into the
 * other, swapping the roles of the two sets after each pass and clearing the set about to be
 * written. Passes stop once a pass writes only to the first output file; that file is returned and
 * every other swap file is cleared.
 */
package velvinex.utils.sorting;

import com.syroZo.DataIF;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Vector;

import velvinex.database.StoreFieldIF;
import velvinex.utils.swap.SwapData;
import velvinex.utils.swap.SwapList;
import velvinex.utils.swap.SwapManager;

/**
 * This class implements a balanced merge sort of data using temporary swap files.
 */
public final class BalancedMergeSort {

    /**
     * Index 0 and index 1 are the name prefixes for the two file sets, and index 2 is the suffix
     * they share; all three are decoded once, when the class loads.
     */
    private static final String[] tempFileParts = new String[]{
            xorToString("".toCharArray()),
            xorToString("".toCharArray()),
            xorToString("".toCharArray())
    };

    /**
     * This method takes an input data set, sorts it with the given comparator
     * and returns the sorted data.
     */
    public static DataIF execute(DataIF dataIF, StoreFieldIF[] fields, int numberRecords,
                                 int numberFiles, Comparator comparator) throws FileNotFoundException, IOException {
        // numberFiles sets how many runs each merge reads at once. Two sets of that many files are
        // created so that one set can be read while the other is written.
        SwapData[] fileList1 = new SwapData[numberFiles];
        SwapData[] fileList2 = new SwapData[numberFiles];
        for (int i = 0; i < numberFiles; i++) {
            fileList1[i] = new SwapData(new SwapList(SwapManager.getIncrementingTempFile(tempFileParts[0], tempFileParts[2]), fields));
            fileList2[i] = new SwapData(new SwapList(SwapManager.getIncrementingTempFile(tempFileParts[1], tempFileParts[2]), fields));
        }
        createRuns(dataIF, fileList1, numberRecords, comparator);
        SwapData[] inputList, outputList;
        inputList = fileList1;
        outputList = fileList2;
        SwapData[] tempList;
        // true when the last merge pass wrote into fileList2
        boolean resultInFileList2 = true;
        // The run length doubles each pass. With numberRecords 20, pass 0 merges runs of 20, pass
        // 1 runs of 40 and pass 2 runs of 80, which is how runs grow when two files are merged.
        // The loop ends as soon as mergeRuns reports that it wrote only to the first output file.
        for (int j = 0; mergeRuns(inputList, outputList, numberRecords * (int) Math.pow(2, j),
                comparator); j++) {
            // After a pass that needs a follow-up, the set just written becomes the input, and the
            // old input becomes the output.
            tempList = inputList;
            inputList = outputList;
            outputList = tempList;
            // The new output set still holds the input of the previous pass, so it is emptied
            // before it is written again.
            for (int i = 0; i < outputList.length; i++) {
                outputList[i].clear();
            }
            // This flag follows which array the next pass writes into, so the result can be found
            // once the loop ends.
            resultInFileList2 = !resultInFileList2;
        }
        // The result sits in file 0 of the set the last pass wrote. With one pass that returns
        // true, pass 1 writes fileList1, the flag is false, and fileList1[0] is picked.
        SwapData resultData = resultInFileList2 ? fileList2[0] : fileList1[0];
        // Every other file is cleared, and the returned one is left intact for the caller.
        for (int i = 0; i < numberFiles; i++) {
            if (fileList1[i] != resultData) {
                fileList1[i].clear();
            }
            if (fileList2[i] != resultData) {
                fileList2[i].clear();
            }
        }
        return resultData;
    }

    /**
     * This method produces initial sorted runs from the data to be sorted.
     */
    private static void createRuns(DataIF dataIF, DataIF[] outputList, int numberRecords,
                                   Comparator comparator) throws FileNotFoundException, IOException {
        // Records are read from the start of the input in chunks of numberRecords, each chunk is
        // sorted, and the files are filled in turn. For example, 45 records with a chunk of 20 and
        // two files give file 0 runs of 20 and 5, and file 1 one run of 20.
        boolean isFinished = false;
        dataIF.beforeFirst();
        while (!isFinished) {
            for (int fileIndex = 0;
                 !isFinished && fileIndex < outputList.length; fileIndex++) {
                Vector vector = new Vector();
                for (int j = 0; j < numberRecords; j++) {
                    if (dataIF.hasNext()) {
                        vector.addElement(dataIF.next());
                    } else {
                        // Once the input is exhausted, the partial chunk is still sorted and
                        // written, and then both loops stop. If the record count is a multiple of
                        // numberRecords, this last chunk is empty and writes nothing.
                        isFinished = true;
                        break;
                    }
                }
                QuickSort.sort(vector, comparator);
                for (int k = 0; k < vector.size(); k++) {
                    outputList[fileIndex].add((ArrayList) vector.elementAt(k));
                }
            }
        }
        // Each file is flushed only after all runs are written, before any merge pass reads it.
        for (int i = 0; i < outputList.length; i++) {
            outputList[i].flush();
        }
    }

    /**
     * This method merges the initial sorted runs into sorted runs of
     * increasing size.
     */
    private static boolean mergeRuns(DataIF[] inputList, DataIF[] outputList,
                                     int numberRecords, Comparator comparator) throws FileNotFoundException, IOException {
        // isResultRun becomes true once any record goes to an output file other than the first,
        // which tells the caller that more than one run remains.
        boolean isResultRun = false;
        ArrayList[] inputArray = new ArrayList[inputList.length];
        // readCounts[i] counts the records taken from input i for the current run, so that each
        // input gives up at most numberRecords records per output run.
        int[] readCounts = new int[inputList.length];
        boolean isFinished = false;
        int arrayPosition;
        while (!isFinished) {
            // Output files take merged runs in turn; each iteration merges the next run of every
            // input into one run.
            for (int outIndex = 0; outIndex < outputList.length; outIndex++) {
                isFinished = true;
                // Each input that has data gets its first record as its head. An input with
                // nothing left keeps the null left from the previous merge, so indexOfMinimum
                // skips it.
                for (int i = 0; i < inputList.length; i++) {
                    readCounts[i] = 0;
                    if (inputList[i].hasNext()) {
                        readCounts[i] = 1;
                        isFinished = false;
                        inputArray[i] = inputList[i].next();
                    }
                }
                // When no input has records left, this leaves the for loop, and the while
                // condition then ends the pass.
                if (isFinished) break;
                while (true) {
                    // The smallest head is emitted until every head is null, that is, until each
                    // input has delivered its run or run out.
                    if ((arrayPosition = indexOfMinimum(inputArray, comparator)) < 0) break;
                    outputList[outIndex].add(inputArray[arrayPosition]);
                    if (outIndex > 0) isResultRun = true;
                    // With numberRecords 20, the 20th record taken from an input sets its head to
                    // null even if more records follow. Those remaining records form the next run,
                    // which goes to the next output file.
                    if (readCounts[arrayPosition] < numberRecords) {
                        if (inputList[arrayPosition].hasNext()) {
                            readCounts[arrayPosition]++;
                            inputArray[arrayPosition] = inputList[arrayPosition].next();
                        } else {
                            inputArray[arrayPosition] = null;
                        }
                    } else {
                        inputArray[arrayPosition] = null;
                    }
                }
            }
        }
        // Outputs are flushed so the next pass, or the caller, reads complete runs.
        for (int j = 0; j < outputList.length; j++) {
            outputList[j].flush();
        }
        return isResultRun;
    }

    /**
     * This method returns the index of the smallest non null element,
     * or -1 if all elements are null.
     */
    private static int indexOfMinimum(ArrayList[] list, Comparator comparator) {
        // The first non-null slot seeds the minimum. Only a strictly smaller row replaces it, so
        // equal rows are taken in input-file order.
        int index = -1;
        for (int i = 0; i < list.length; i++) {
            if (list[i] != null) {
                index = i;
                break;
            }
        }
        if (index < 0) return -1;
        ArrayList v = list[index];
        for (int i = index + 1; i < list.length; i++) {
            if (list[i] == null) continue;
            if (comparator.compare(list[i], v) < 0) {
                index = i;
                v = list[i];
            }
        }
        return index;
    }

    /**
     * Each char is XOR-ed in place with a key chosen by its position modulo 5, and the result is
     * interned.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= (i % 5) == 0 ? 99
                    : (i % 5) == 1 ? 16
                    : (i % 5) == 2 ? 121
                    : (i % 5) == 3 ? 1 : 30;
        }
        return new String(chars).intern();
    }

}
