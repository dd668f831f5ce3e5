package unnamed;

/**
 * 数据加密算法类型
 * 
 */
public enum EncryptionAlgorithm {
	/**
	 * DES加密方式
	 */
	DES,

	/**
	 * AES算法
	 */
	AES,

	/**
	 * Diffie-Hellman密钥交换算法
	 */
	DH

}
