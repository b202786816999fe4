/*
 * Fixed set of simulated exam types. Each one carries a name, a score value and a question count
 * for each of five subjects, all immutable and read only through the getters.
 */
package cn.sylatec.postgraduate.api.model;

public enum SimulateType {
	A1("A1", 15, 24, 16, 16, 20, 14),
	A2("A2", 20, 0, 0, 0, 20, 10),
	B("B", 15, 6, 6, 6, 6, 6),
	X("X", 20, 6, 6, 6, 6, 6);

	private final String name;
	private final int score;
	private final int physiologyNum;
	private final int biochemistryNum;
	private final int pathologicalNum;
	private final int medicalNum;
	private final int spinalNum;

	private SimulateType(String name, int score, int physiologyNum, int biochemistryNum, int pathologicalNum,
			int medicalNum, int spinalNum) {
		this.name = name;
		this.score = score;
		this.physiologyNum = physiologyNum;
		this.biochemistryNum = biochemistryNum;
		this.pathologicalNum = pathologicalNum;
		this.medicalNum = medicalNum;
		this.spinalNum = spinalNum;
	}

	public String getName() {
		return name;
	}

	public int getScore() {
		return score;
	}

	public int getPhysiologyNum() {
		return physiologyNum;
	}

	public int getBiochemistryNum() {
		return biochemistryNum;
	}

	public int getPathologicalNum() {
		return pathologicalNum;
	}

	public int getMedicalNum() {
		return medicalNum;
	}

	public int getSpinalNum() {
		return spinalNum;
	}

	/**
	 * Sum of the five subject counts. For example, A1 gives 24+16+16+20+14 = 90, while A2, B and X
	 * each give 30.
	 */
	public int getTotalNum() {
		return physiologyNum + biochemistryNum + pathologicalNum + medicalNum + spinalNum;
	}

}
