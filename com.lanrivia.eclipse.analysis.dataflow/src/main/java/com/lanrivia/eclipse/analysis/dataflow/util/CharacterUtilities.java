/*
 * Answers Unicode property and case-mapping questions about an int value by finding the same-named
 * static method of java.lang.Character through reflection and invoking it. Each method follows one
 * path: resolve the Character class into a shared static cache, look up the int (or, for the two
 * surrogate checks, char) overload by name, box the argument, invoke it with a null receiver and
 * unbox the result. When that reflective call throws any Exception, most methods retry with the
 * char overload if the value lies in 0 to 65535, and otherwise throw NoSuchMethodException naming
 * the method. The surrogate, supplementary and valid-code-point checks have no retry, so any
 * failure there becomes NoSuchMethodException at once.
 */
package com.lanrivia.eclipse.analysis.dataflow.util;

import java.lang.reflect.Method;

/**
 * A collection of methods that defer to methods found in java.lang.Character
 * through reflection, falling back to the char based methods where the int
 * based ones are not available.
 */
public class CharacterUtilities {
	/**
	 * Holds the resolved Character class, shared by every method here and null until the first
	 * call resolves it. Each method reads it, fills it when null and then reuses it, so
	 * Class.forName normally runs once. Only the Class is kept: every call still looks up its
	 * Method again with getMethod.
	 */
	@SuppressWarnings("rawtypes")
	static Class characterClassCache;

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private CharacterUtilities() {}

	/**
	 * @see Character#isDefined
	 */
	public static boolean isDefined(int paramInt) throws NoSuchMethodException {
		// Resolves the class, looks up Character.isDefined(int), invokes it with the boxed
		// argument and unboxes the Boolean it returns.
		try {
			@SuppressWarnings("rawtypes")
			Class cls = characterClassCache;
			// Each method does its own lazy fill, so a value stored by any other method is reused
			// here.
			if (cls == null) {
				try {
					cls = Class.forName("java.lang.Character");
				} catch (ClassNotFoundException e) {
					// This becomes an Error, which the catch (Exception) below does not intercept,
					// so a missing Character class reaches the caller instead of taking the char
					// fallback.
					throw new NoClassDefFoundError(e.getMessage());
				}
				characterClassCache = cls;
			}
			// getMethod matches public methods with this exact signature; Integer.TYPE selects the
			// primitive int overload, not one taking an Integer object.
			Method localMethod = cls.getMethod("isDefined", new Class[] { Integer.TYPE });
			// The receiver is null because the target is static; invoke hands back the primitive
			// boolean boxed as a Boolean, which is cast and unboxed.
			return ((Boolean) localMethod.invoke(null, new Object[] { new Integer(paramInt) })).booleanValue();
		} catch (Exception e) {
			// Fall back to the char version when the value fits in a char
			if (paramInt >= 0 && paramInt <= 65535) {
				// Reached for any Exception from the lookup or the call. The range test is exactly
				// the char range, so the cast loses no bits; for example 65 becomes 'A' and is
				// answered by the compiled char overload.
				return Character.isDefined((char) paramInt);
			}
			// Values outside char range, such as -1 or 65536, cannot be narrowed without changing
			// them, so the int overload is reported as unavailable instead.
			throw new NoSuchMethodException("Character.isDefined(int)");
		}
	}

	/**
	 * @see Character#isDigit
	 */
	public static boolean isDigit(int paramInt) throws NoSuchMethodException {
		// Same lookup, invoke and fallback path as isDefined, here for isDigit; 48 ('0') lies in
		// char range, so it still gets an answer if only the char overload can run.
		try {
			@SuppressWarnings("rawtypes")
			Class cls = characterClassCache;
			if (cls == null) {
				try {
					cls = Class.forName("java.lang.Character");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				characterClassCache = cls;
			}
			Method localMethod = cls.getMethod("isDigit", new Class[] { Integer.TYPE });
			return ((Boolean) localMethod.invoke(null, new Object[] { new Integer(paramInt) })).booleanValue();
		} catch (Exception e) {
			// Fall back to the char version when the value fits in a char
			if (paramInt >= 0 && paramInt <= 65535) {
				return Character.isDigit((char) paramInt);
			}
			// Reached only for values below 0 or above 65535 after the reflective call has failed.
			throw new NoSuchMethodException("Character.isDigit(int)");
		}
	}

	/**
	 * @see Character#isHighSurrogate
	 */
	public static boolean isHighSurrogate(char paramChar) throws NoSuchMethodException {
		// The argument is already a char, so the lookup uses Character.TYPE to pick the char
		// overload and boxes the value as a Character rather than an Integer.
		try {
			@SuppressWarnings("rawtypes")
			Class cls = characterClassCache;
			if (cls == null) {
				try {
					cls = Class.forName("java.lang.Character");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				characterClassCache = cls;
			}
			Method localMethod = cls.getMethod("isHighSurrogate", new Class[] { Character.TYPE });
			return ((Boolean) localMethod.invoke(null, new Object[] { new Character(paramChar) })).booleanValue();
		} catch (Exception e) {
			// There is no compiled fallback: any failure of the lookup or the call is reported as
			// NoSuchMethodException.
			throw new NoSuchMethodException("Character.isHighSurrogate(char)");
		}
	}

	/**
	 * @see Character#isISOControl
	 */
	public static boolean isISOControl(int paramInt) throws NoSuchMethodException {
		// Same path as isDefined for isISOControl; for example 10 fits in a char, so either
		// overload can answer it.
		try {
			@SuppressWarnings("rawtypes")
			Class cls = characterClassCache;
			if (cls == null) {
				try {
					cls = Class.forName("java.lang.Character");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				characterClassCache = cls;
			}
			Method localMethod = cls.getMethod("isISOControl", new Class[] { Integer.TYPE });
			return ((Boolean) localMethod.invoke(null, new Object[] { new Integer(paramInt) })).booleanValue();
		} catch (Exception e) {
			// Fall back to the char version when the value fits in a char
			if (paramInt >= 0 && paramInt <= 65535) {
				return Character.isISOControl((char) paramInt);
			}
			throw new NoSuchMethodException("Character.isISOControl(int)");
		}
	}

	/**
	 * @see Character#isIdentifierIgnorable
	 */
	public static boolean isIdentifierIgnorable(int paramInt) throws NoSuchMethodException {
		// Same path for isIdentifierIgnorable; the cast in the fallback happens only after the
		// range test has passed.
		try {
			@SuppressWarnings("rawtypes")
			Class cls = characterClassCache;
			if (cls == null) {
				try {
					cls = Class.forName("java.lang.Character");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				characterClassCache = cls;
			}
			Method localMethod = cls.getMethod("isIdentifierIgnorable", new Class[] { Integer.TYPE });
			return ((Boolean) localMethod.invoke(null, new Object[] { new Integer(paramInt) })).booleanValue();
		} catch (Exception e) {
			// Fall back to the char version when the value fits in a char
			if (paramInt >= 0 && paramInt <= 65535) {
				return Character.isIdentifierIgnorable((char) paramInt);
			}
			throw new NoSuchMethodException("Character.isIdentifierIgnorable(int)");
		}
	}

	/**
	 * @see Character#isJavaIdentifierPart
	 */
	public static boolean isJavaIdentifierPart(int paramInt) throws NoSuchMethodException {
		// Same path for isJavaIdentifierPart; a value such as 65536 can be answered only by the
		// int overload.
		try {
			@SuppressWarnings("rawtypes")
			Class cls = characterClassCache;
			if (cls == null) {
				try {
					cls = Class.forName("java.lang.Character");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				characterClassCache = cls;
			}
			Method localMethod = cls.getMethod("isJavaIdentifierPart", new Class[] { Integer.TYPE });
			return ((Boolean) localMethod.invoke(null, new Object[] { new Integer(paramInt) })).booleanValue();
		} catch (Exception e) {
			// Fall back to the char version when the value fits in a char
			if (paramInt >= 0 && paramInt <= 65535) {
				return Character.isJavaIdentifierPart((char) paramInt);
			}
			throw new NoSuchMethodException("Character.isJavaIdentifierPart(int)");
		}
	}

	/**
	 * @see Character#isJavaIdentifierStart
	 */
	public static boolean isJavaIdentifierStart(int paramInt) throws NoSuchMethodException {
		// Same path for isJavaIdentifierStart, with the same 0 to 65535 fallback window.
		try {
			@SuppressWarnings("rawtypes")
			Class cls = characterClassCache;
			if (cls == null) {
				try {
					cls = Class.forName("java.lang.Character");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				characterClassCache = cls;
			}
			Method localMethod = cls.getMethod("isJavaIdentifierStart", new Class[] { Integer.TYPE });
			return ((Boolean) localMethod.invoke(null, new Object[] { new Integer(paramInt) })).booleanValue();
		} catch (Exception e) {
			// Fall back to the char version when the value fits in a char
			if (paramInt >= 0 && paramInt <= 65535) {
				return Character.isJavaIdentifierStart((char) paramInt);
			}
			throw new NoSuchMethodException("Character.isJavaIdentifierStart(int)");
		}
	}

	/**
	 * @see Character#isLetter
	 */
	public static boolean isLetter(int paramInt) throws NoSuchMethodException {
		// Same path for isLetter; 97 ('a') can fall back to the char overload, while 70000 cannot
		// and ends in NoSuchMethodException if reflection fails.
		try {
			@SuppressWarnings("rawtypes")
			Class cls = characterClassCache;
			if (cls == null) {
				try {
					cls = Class.forName("java.lang.Character");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				characterClassCache = cls;
			}
			Method localMethod = cls.getMethod("isLetter", new Class[] { Integer.TYPE });
			return ((Boolean) localMethod.invoke(null, new Object[] { new Integer(paramInt) })).booleanValue();
		} catch (Exception e) {
			// Fall back to the char version when the value fits in a char
			if (paramInt >= 0 && paramInt <= 65535) {
				return Character.isLetter((char) paramInt);
			}
			throw new NoSuchMethodException("Character.isLetter(int)");
		}
	}

	/**
	 * @see Character#isLetterOrDigit
	 */
	public static boolean isLetterOrDigit(int paramInt) throws NoSuchMethodException {
		// Same path for isLetterOrDigit, with the same fallback window.
		try {
			@SuppressWarnings("rawtypes")
			Class cls = characterClassCache;
			if (cls == null) {
				try {
					cls = Class.forName("java.lang.Character");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				characterClassCache = cls;
			}
			Method localMethod = cls.getMethod("isLetterOrDigit", new Class[] { Integer.TYPE });
			return ((Boolean) localMethod.invoke(null, new Object[] { new Integer(paramInt) })).booleanValue();
		} catch (Exception e) {
			// Fall back to the char version when the value fits in a char
			if (paramInt >= 0 && paramInt <= 65535) {
				return Character.isLetterOrDigit((char) paramInt);
			}
			throw new NoSuchMethodException("Character.isLetterOrDigit(int)");
		}
	}

	/**
	 * @see Character#isLowSurrogate
	 */
	public static boolean isLowSurrogate(char paramChar) throws NoSuchMethodException {
		// Like isHighSurrogate, the char argument is boxed as a Character and looked up with
		// Character.TYPE, and there is no compiled fallback.
		try {
			@SuppressWarnings("rawtypes")
			Class cls = characterClassCache;
			if (cls == null) {
				try {
					cls = Class.forName("java.lang.Character");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				characterClassCache = cls;
			}
			Method localMethod = cls.getMethod("isLowSurrogate", new Class[] { Character.TYPE });
			return ((Boolean) localMethod.invoke(null, new Object[] { new Character(paramChar) })).booleanValue();
		} catch (Exception e) {
			throw new NoSuchMethodException("Character.isLowSurrogate(int)");
		}
	}

	/**
	 * @see Character#isLowerCase
	 */
	public static boolean isLowerCase(int paramInt) throws NoSuchMethodException {
		// Same path for isLowerCase, with the same fallback window.
		try {
			@SuppressWarnings("rawtypes")
			Class cls = characterClassCache;
			if (cls == null) {
				try {
					cls = Class.forName("java.lang.Character");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				characterClassCache = cls;
			}
			Method localMethod = cls.getMethod("isLowerCase", new Class[] { Integer.TYPE });
			return ((Boolean) localMethod.invoke(null, new Object[] { new Integer(paramInt) })).booleanValue();
		} catch (Exception e) {
			// Fall back to the char version when the value fits in a char
			if (paramInt >= 0 && paramInt <= 65535) {
				return Character.isLowerCase((char) paramInt);
			}
			throw new NoSuchMethodException("Character.isLowerCase(int)");
		}
	}

	/**
	 * @see Character#isMirrored
	 */
	public static boolean isMirrored(int paramInt) throws NoSuchMethodException {
		// The first attempt matches isDefined; the fallback differs in also going through
		// reflection, this time for the char overload.
		try {
			@SuppressWarnings("rawtypes")
			Class cls = characterClassCache;
			if (cls == null) {
				try {
					cls = Class.forName("java.lang.Character");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				characterClassCache = cls;
			}
			Method localMethod = cls.getMethod("isMirrored", new Class[] { Integer.TYPE });
			return ((Boolean) localMethod.invoke(null, new Object[] { new Integer(paramInt) })).booleanValue();
		} catch (Exception e) {
			// Fall back to the char version when the value fits in a char
			try {
				// The range test guards the whole reflective retry, so out-of-range values skip
				// straight to the NoSuchMethodException below.
				if (paramInt >= 0 && paramInt <= 65535) {
					@SuppressWarnings("rawtypes")
					Class cls = characterClassCache;
					if (cls == null) {
						try {
							cls = Class.forName("java.lang.Character");
						} catch (ClassNotFoundException e2) {
							throw new NoClassDefFoundError(e2.getMessage());
						}
						characterClassCache = cls;
					}
					// Character.TYPE selects the char overload; the value is narrowed to char and
					// boxed as a Character, so 40 is passed as '('.
					Method localMethod = cls.getMethod("isMirrored", new Class[] { Character.TYPE });
					return ((Boolean) localMethod.invoke(null, new Object[] { new Character((char) paramInt) })).booleanValue();
				}
			} catch (Exception e2) {
			}
			// The empty catch swallows any failure of the retry, so both a failed retry and an
			// out-of-range value end in this exception.
			throw new NoSuchMethodException("Character.isMirrored(int)");
		}
	}

	/**
	 * @see Character#isSpaceChar
	 */
	public static boolean isSpaceChar(int paramInt) throws NoSuchMethodException {
		// Same path for isSpaceChar, with the same fallback window.
		try {
			@SuppressWarnings("rawtypes")
			Class cls = characterClassCache;
			if (cls == null) {
				try {
					cls = Class.forName("java.lang.Character");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				characterClassCache = cls;
			}
			Method localMethod = cls.getMethod("isSpaceChar", new Class[] { Integer.TYPE });
			return ((Boolean) localMethod.invoke(null, new Object[] { new Integer(paramInt) })).booleanValue();
		} catch (Exception e) {
			// Fall back to the char version when the value fits in a char
			if (paramInt >= 0 && paramInt <= 65535) {
				return Character.isSpaceChar((char) paramInt);
			}
			throw new NoSuchMethodException("Character.isSpaceChar(int)");
		}
	}

	/**
	 * @see Character#isSupplementaryCodePoint
	 */
	public static boolean isSupplementaryCodePoint(int paramInt) throws NoSuchMethodException {
		// No fallback here: any failure of the int overload ends in NoSuchMethodException, even
		// for values that fit in a char.
		try {
			@SuppressWarnings("rawtypes")
			Class cls = characterClassCache;
			if (cls == null) {
				try {
					cls = Class.forName("java.lang.Character");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				characterClassCache = cls;
			}
			Method localMethod = cls.getMethod("isSupplementaryCodePoint", new Class[] { Integer.TYPE });
			return ((Boolean) localMethod.invoke(null, new Object[] { new Integer(paramInt) })).booleanValue();
		} catch (Exception e) {
			throw new NoSuchMethodException("Character.isSupplementaryCodePoint(int)");
		}
	}

	/**
	 * @see Character#isTitleCase
	 */
	public static boolean isTitleCase(int paramInt) throws NoSuchMethodException {
		// Same path for isTitleCase, with the same fallback window.
		try {
			@SuppressWarnings("rawtypes")
			Class cls = characterClassCache;
			if (cls == null) {
				try {
					cls = Class.forName("java.lang.Character");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				characterClassCache = cls;
			}
			Method localMethod = cls.getMethod("isTitleCase", new Class[] { Integer.TYPE });
			return ((Boolean) localMethod.invoke(null, new Object[] { new Integer(paramInt) })).booleanValue();
		} catch (Exception e) {
			// Fall back to the char version when the value fits in a char
			if (paramInt >= 0 && paramInt <= 65535) {
				return Character.isTitleCase((char) paramInt);
			}
			throw new NoSuchMethodException("Character.isTitleCase(int)");
		}
	}

	/**
	 * @see Character#isUnicodeIdentifierPart
	 */
	public static boolean isUnicodeIdentifierPart(int paramInt) throws NoSuchMethodException {
		// Same path for isUnicodeIdentifierPart, with the same fallback window.
		try {
			@SuppressWarnings("rawtypes")
			Class cls = characterClassCache;
			if (cls == null) {
				try {
					cls = Class.forName("java.lang.Character");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				characterClassCache = cls;
			}
			Method localMethod = cls.getMethod("isUnicodeIdentifierPart", new Class[] { Integer.TYPE });
			return ((Boolean) localMethod.invoke(null, new Object[] { new Integer(paramInt) })).booleanValue();
		} catch (Exception e) {
			// Fall back to the char version when the value fits in a char
			if (paramInt >= 0 && paramInt <= 65535) {
				return Character.isUnicodeIdentifierPart((char) paramInt);
			}
			throw new NoSuchMethodException("Character.isUnicodeIdentifierPart(int)");
		}
	}

	/**
	 * @see Character#isUnicodeIdentifierStart
	 */
	public static boolean isUnicodeIdentifierStart(int paramInt) throws NoSuchMethodException {
		// Same path for isUnicodeIdentifierStart, with the same fallback window.
		try {
			@SuppressWarnings("rawtypes")
			Class cls = characterClassCache;
			if (cls == null) {
				try {
					cls = Class.forName("java.lang.Character");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				characterClassCache = cls;
			}
			Method localMethod = cls.getMethod("isUnicodeIdentifierStart", new Class[] { Integer.TYPE });
			return ((Boolean) localMethod.invoke(null, new Object[] { new Integer(paramInt) })).booleanValue();
		} catch (Exception e) {
			// Fall back to the char version when the value fits in a char
			if (paramInt >= 0 && paramInt <= 65535) {
				return Character.isUnicodeIdentifierStart((char) paramInt);
			}
			throw new NoSuchMethodException("Character.isUnicodeIdentifierStart(int)");
		}
	}

	/**
	 * @see Character#isUpperCase
	 */
	public static boolean isUpperCase(int paramInt) throws NoSuchMethodException {
		// Same path for isUpperCase, with the same fallback window.
		try {
			@SuppressWarnings("rawtypes")
			Class cls = characterClassCache;
			if (cls == null) {
				try {
					cls = Class.forName("java.lang.Character");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				characterClassCache = cls;
			}
			Method localMethod = cls.getMethod("isUpperCase", new Class[] { Integer.TYPE });
			return ((Boolean) localMethod.invoke(null, new Object[] { new Integer(paramInt) })).booleanValue();
		} catch (Exception e) {
			// Fall back to the char version when the value fits in a char
			if (paramInt >= 0 && paramInt <= 65535) {
				return Character.isUpperCase((char) paramInt);
			}
			throw new NoSuchMethodException("Character.isUpperCase(int)");
		}
	}

	/**
	 * @see Character#isValidCodePoint
	 */
	public static boolean isValidCodePoint(int paramInt) throws NoSuchMethodException {
		// Like isSupplementaryCodePoint, any failure here becomes NoSuchMethodException whatever
		// the value.
		try {
			@SuppressWarnings("rawtypes")
			Class cls = characterClassCache;
			if (cls == null) {
				try {
					cls = Class.forName("java.lang.Character");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				characterClassCache = cls;
			}
			Method localMethod = cls.getMethod("isValidCodePoint", new Class[] { Integer.TYPE });
			return ((Boolean) localMethod.invoke(null, new Object[] { new Integer(paramInt) })).booleanValue();
		} catch (Exception e) {
			throw new NoSuchMethodException("Character.isValidCodePoint(int)");
		}
	}

	/**
	 * @see Character#isWhitespace
	 */
	public static boolean isWhitespace(int paramInt) throws NoSuchMethodException {
		// Same path for isWhitespace, with the same fallback window.
		try {
			@SuppressWarnings("rawtypes")
			Class cls = characterClassCache;
			if (cls == null) {
				try {
					cls = Class.forName("java.lang.Character");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				characterClassCache = cls;
			}
			Method localMethod = cls.getMethod("isWhitespace", new Class[] { Integer.TYPE });
			return ((Boolean) localMethod.invoke(null, new Object[] { new Integer(paramInt) })).booleanValue();
		} catch (Exception e) {
			// Fall back to the char version when the value fits in a char
			if (paramInt >= 0 && paramInt <= 65535) {
				return Character.isWhitespace((char) paramInt);
			}
			throw new NoSuchMethodException("Character.isWhitespace(int)");
		}
	}

	/**
	 * @see Character#toLowerCase
	 */
	public static int toLowerCase(int paramInt) throws NoSuchMethodException {
		// The int overload's result is returned as it is, so supplementary values convert too.
		try {
			// The lookup matches the predicates, but the invoke result is cast to Integer and
			// unboxed rather than treated as a Boolean.
			@SuppressWarnings("rawtypes")
			Class cls = characterClassCache;
			if (cls == null) {
				try {
					cls = Class.forName("java.lang.Character");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				characterClassCache = cls;
			}
			Method localMethod = cls.getMethod("toLowerCase", new Class[] { Integer.TYPE });
			return ((Integer) localMethod.invoke(null, new Object[] { new Integer(paramInt) })).intValue();
		} catch (Exception e) {
			// Fall back to the char version when the value fits in a char
			if (paramInt >= 0 && paramInt <= 65535) {
				// The char overload returns a char, which is widened to int here; for example 65
				// ('A') gives 97 ('a').
				return Character.toLowerCase((char) paramInt);
			}
			throw new NoSuchMethodException("Character.toLowerCase(int)");
		}
	}

	/**
	 * @see Character#toTitleCase
	 */
	public static int toTitleCase(int paramInt) throws NoSuchMethodException {
		// Same pattern as toLowerCase: the int result is returned as it is, with a char-range
		// fallback.
		try {
			@SuppressWarnings("rawtypes")
			Class cls = characterClassCache;
			if (cls == null) {
				try {
					cls = Class.forName("java.lang.Character");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				characterClassCache = cls;
			}
			Method localMethod = cls.getMethod("toTitleCase", new Class[] { Integer.TYPE });
			return ((Integer) localMethod.invoke(null, new Object[] { new Integer(paramInt) })).intValue();
		} catch (Exception e) {
			// Fall back to the char version when the value fits in a char
			if (paramInt >= 0 && paramInt <= 65535) {
				// The fallback result is a char widened to int, so it always lies in 0 to 65535.
				return Character.toTitleCase((char) paramInt);
			}
			throw new NoSuchMethodException("Character.toTitleCase(int)");
		}
	}

	/**
	 * @see Character#toUpperCase
	 */
	public static int toUpperCase(int paramInt) throws NoSuchMethodException {
		// Same pattern as toLowerCase: the int result is returned as it is, with a char-range
		// fallback.
		try {
			@SuppressWarnings("rawtypes")
			Class cls = characterClassCache;
			if (cls == null) {
				try {
					cls = Class.forName("java.lang.Character");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				characterClassCache = cls;
			}
			Method localMethod = cls.getMethod("toUpperCase", new Class[] { Integer.TYPE });
			return ((Integer) localMethod.invoke(null, new Object[] { new Integer(paramInt) })).intValue();
		} catch (Exception e) {
			// Fall back to the char version when the value fits in a char
			if (paramInt >= 0 && paramInt <= 65535) {
				// As in toLowerCase, the char result is widened; 97 ('a') gives 65 ('A').
				return Character.toUpperCase((char) paramInt);
			}
			throw new NoSuchMethodException("Character.toUpperCase(int)");
		}
	}
}
