package com.teldatix.cloverleaf.upoc;

/**
 * This is the char version of DynamicByteArray, with the same growth rules.
 */
public class 
DynamicCharArray {

	// The array of characters.
	private char[] charArray;

	// The actual size of the array.
	private int size;

	// Gives us 10000 chars to work with.
	DynamicCharArray() {
		charArray = new char[10000];
		size = 0;
	}

	// Gives us some array size to work with.
	DynamicCharArray(int initialSize) {
		charArray = new char[initialSize];
	}
	
	// Add chars into the array.
	void 
	add(char[] chars, int offset, int length) {
		// Resize the array if we need to because of this add.
		if ((size + length) > charArray.length) {
			// Create a new array to hold the old items plus some empty space to 
			// work with.
			char[] temp = new char[size + length + 10000];

			// Copy over the old items so we don't loose them.
			System.arraycopy(charArray, 0, temp, 0, size);

			// Assign the bigger array to charArray.
			charArray = temp;
		}

		// A source range past the end of chars throws from System.arraycopy.
		System.arraycopy(chars, offset, charArray, size, length);
		size += length; 
	}

	// Add one character.
	void 
	add(char c) {
		char[] chars;

		// Resize the array if we need to because of this add.
		if (size >= charArray.length) {
			// Create a new array to hold the old items plus 10000 empty chars
			// to work with.
			chars = new char[charArray.length + 10000];

			// Copy over the old items so we don't loose them.
			System.arraycopy(charArray, 0, chars, 0, charArray.length);

			// Assign the bigger array to the charArray.
			charArray = chars;
		}
		
		charArray[size++] = c;
	}

	// Get the size of our array.
	int
	size() {
		return size;
	}

	// Return a character at a specified index.  This method should be used
	// with the size method to do a loop.
	char
	get(int index) {
		// Indexes at or beyond size but within capacity return stale chars without throwing.
		return charArray[index];		
	}

	// Remove a character from the array.
	void
	remove(int index) {
		// If we don't want to remove the last value in the array.
		if (index != (size - 1)) {
			System.arraycopy(charArray, 
							 (index + 1),
							 charArray,
							 index,
							 (size - (index + 1)));
		}

		--size;
	}

	// Return a copy of our array the size of our array.
	char[]
	toCharArray() {
		// Create our return array of size.
		char[] chars = new char[size];

		// Copy over our data array to the allocated size.
		System.arraycopy(charArray, 0, chars, 0, size);

		return chars;
	}

	// Test code.
	public static void
	main(String[] args) {
		DynamicCharArray arr = new DynamicCharArray();

		char[] chars = {'1', '1', '1', };
		char[] chars2 = {'0', '1', '2', '3', };

		System.out.println("------------ 10001 entries ------------");

		// Lets add a bunch of items to trigger a grow.
		for (int i = 0; i < 10000; i++) {
			arr.add('1');
		}
		arr.add('2');
		System.out.println("size (should be 10001): " + arr.size());

		// Copies the char at index 10000 ('2') from a snapshot, so it adds from its own contents.
		arr.add(arr.toCharArray(), 10000, 1);
		System.out.println("size (should be 10002): " + arr.size());

		System.out.println("String: " + new String(arr.toCharArray()));
		
		arr = new DynamicCharArray(5);
		arr.add(chars, 0, 3);
		// The second add exceeds the capacity of 5, so the array grows to 3 + 3 + 10000.
		arr.add(chars, 0, 3);
		System.out.println("size (should be 6): " + arr.size());

		System.out.println("String: " + new String(arr.toCharArray()));

		arr = new DynamicCharArray(5);
		arr.add(chars2, 0, 4);
		// Removes '2', which leaves "013". The next remove takes the last element, with no shift.
		arr.remove(2);
		System.out.println("size (should be 3): " + arr.size());

		System.out.println("String: " + new String(arr.toCharArray()));
		
		arr.remove(2);
		System.out.println("size (should be 2): " + arr.size());
		System.out.println("String: " + new String(arr.toCharArray()));
	}
}
