package com.teldatix.cloverleaf.upoc;

/**
 * This is a growable byte buffer. Only the first size bytes are meaningful.
 */
public class 
DynamicByteArray {

	// The byte array.
	private byte[] byteArray;

	// The actual size of the byte array.
	private int size;

	// Gives us 10000 bytes to work with.
	DynamicByteArray() {
		byteArray = new byte[10000];
		size = 0;
	}

	// Gives us some array size to work with.
	DynamicByteArray(int initialSize) {
		// The size is left at its default of 0. When initialSize is 0, the first single-byte add
		// grows the array to 10000.
		byteArray = new byte[initialSize];
	}

	// Add to the array.
	void 
	add(byte[] bytes, int offset, int length) {
		// Resize the array if we need to because of this add.
		if ((size + length) > byteArray.length) {
			// Create a new array to hold the old items plus some empty space to 
			// work with.
			byte[] temp = new byte[size + length + 10000];

			// Copy over the old items so we don't loose them.
			System.arraycopy(byteArray, 0, temp, 0, size);

			// Assign the bigger array to byteArray.
			byteArray = temp;
		}

		// The offset and length are not checked here. A bad range throws from System.arraycopy.
		System.arraycopy(bytes, offset, byteArray, size, length);
		size += length; 
	}

	// Add a single byte to the array.
	void 
	add(byte b) {
		byte[] bytes;

		// Resize the array if we need to because of this add.
		if (size >= byteArray.length) {
			// Create a new array to hold the old items plus 10000 empty bytes
			// to work with.
			bytes = new byte[byteArray.length + 10000];

			// Copy over the old items so we don't loose them.
			System.arraycopy(byteArray, 0, bytes, 0, byteArray.length);

			// Assign the bigger array to the byteArray.
			byteArray = bytes;
		}
		
		byteArray[size++] = b;
	}

	// Return the size of our array.
	int
	size() {
		return size;
	}

	// Get a byte from the specified index.
	byte
	get(int index) {
		// Indexes at or beyond size but within capacity return stale bytes or zeros without
		// throwing.
		return byteArray[index];		
	}

	// Remove a byte from the array.
	void
	remove(int index) {
		// If we don't want to remove the last value in the array.
		if (index != (size - 1)) {
			// Shifts the tail left by one. Removing the last element only shrinks the size.
			System.arraycopy(byteArray, 
							 (index + 1),
							 byteArray,
							 index,
							 (size - (index + 1)));
		}

		--size;
	}

	// Return a copy of our array the size of our array.
	byte[]
	toByteArray() {
		// Create our return array of size.
		byte[] arr = new byte[size];

		// Copy over our data array to the allocated size.
		System.arraycopy(byteArray, 0, arr, 0, size);

		return arr;
	}
}
