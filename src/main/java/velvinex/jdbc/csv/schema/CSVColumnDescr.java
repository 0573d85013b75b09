package velvinex.jdbc.csv.schema;

/**
 * The description of a column of a CSV table. Positions are 1-based, -1 where not given.
 */
public class CSVColumnDescr {

	private String name;
	private int pos;
	/**
	 * colType holds the engine's kind and is not checked against java.sql.Types.
	 */
	private int colType;
	private int size;
	private String sourceTypeName;
	private int beginPos;
	private int endPos;

	/** colType is a kind of the engine (a Value type code) */
	public CSVColumnDescr(String name, int pos, int colType, int size, String sourceTypeName, int beginPos, int endPos) {
		this.name = name;
		this.pos = pos;
		this.colType = colType;
		this.size = size;
		this.sourceTypeName = sourceTypeName;
		this.beginPos = beginPos;
		this.endPos = endPos;
	}

	public String getName() {
		return name;
	}

	/**
	 * The position is 1-based or -1; findColumnDescrByPos compares it exactly.
	 */
	public int getPos() {
		return pos;
	}

	public int getColType() {
		return colType;
	}

	public int getSize() {
		return size;
	}

	public String getSourceTypeName() {
		return sourceTypeName;
	}

	public int getBeginPos() {
		return beginPos;
	}

	public int getEndPos() {
		return endPos;
	}
}
