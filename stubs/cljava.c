/*
 * Stand-in for the engine's bridge library libcljava.so: NOT the engine's library.
 *
 * It implements, on a plain Tcl 8.6 interpreter, the natives of Interp that the project calls
 * (setVar, getVar and both eval forms) and the two natives of the stand-in host class Engine, so
 * that the library's own code runs against the stand-in engine commands of engine.tcl.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>
#include <tcl.h>

#define EVAL_SIMPLE 1
#define EVAL_LIST 2
#define EVAL_WORDS 3
/* Tcl 8.6 no longer defines this bit; the library still sends it with its variable flags. */
#define OLD_PARSE_PART1 0x400

static Tcl_Interp *toInterp(jlong interp)
{
    return (Tcl_Interp *)(intptr_t)interp;
}

/* Throws a CloverleafException carrying the interpreter result and Tcl's error code. */
static void throwTclError(JNIEnv *env, Tcl_Interp *interp)
{
    jclass cls = (*env)->FindClass(env, "com/teldatix/cloverleaf/upoc/CloverleafException");
    if (cls == NULL) return;
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;)V");
    jstring message = (*env)->NewStringUTF(env, Tcl_GetStringResult(interp));
    jobject exception = (*env)->NewObject(env, cls, init, message);
    if (exception == NULL) return;
    (*env)->SetBooleanField(env, exception, (*env)->GetFieldID(env, cls, "exceptionIsTclError", "Z"), JNI_TRUE);
    const char *code = Tcl_GetVar2(interp, "errorCode", NULL, TCL_GLOBAL_ONLY);
    if (code != NULL && strcmp(code, "NONE") != 0) {
        (*env)->SetObjectField(env, exception,
            (*env)->GetFieldID(env, cls, "errorCode", "Ljava/lang/String;"), (*env)->NewStringUTF(env, code));
    }
    (*env)->Throw(env, (jthrowable)exception);
}

/* A Java string as a new Tcl string object; null gives an empty one. */
static Tcl_Obj *stringObj(JNIEnv *env, jstring s)
{
    if (s == NULL) return Tcl_NewObj();
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    Tcl_Obj *obj = Tcl_NewStringObj(chars, -1);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return obj;
}

/* A Java byte array as a new Tcl byte array object; null gives an empty one. */
static Tcl_Obj *bytesObj(JNIEnv *env, jbyteArray b)
{
    if (b == NULL) return Tcl_NewObj();
    jsize length = (*env)->GetArrayLength(env, b);
    jbyte *bytes = (*env)->GetByteArrayElements(env, b, NULL);
    Tcl_Obj *obj = Tcl_NewByteArrayObj((const unsigned char *)bytes, length);
    (*env)->ReleaseByteArrayElements(env, b, bytes, JNI_ABORT);
    return obj;
}

/*
 * Evaluates the words as the flags say: EVAL_SIMPLE evaluates words[0] as a script; EVAL_WORDS
 * takes words[0] as a command prefix of one or more words and adds each of the next limit - 1
 * words as exactly one argument; EVAL_LIST takes words[0] as a list of all the words, its first
 * element being the prefix. Releases the five words; on a Tcl error throws and returns TCL_ERROR.
 */
static int evalWords(JNIEnv *env, Tcl_Interp *interp, int flags, int limit, Tcl_Obj **words)
{
    int code, count = limit, i;
    Tcl_Obj **elements = words;
    if (flags == EVAL_SIMPLE) {
        code = Tcl_EvalObjEx(interp, words[0], TCL_EVAL_GLOBAL);
    } else {
        if (flags == EVAL_LIST && Tcl_ListObjGetElements(interp, words[0], &count, &elements) != TCL_OK) {
            count = -1;
        }
        Tcl_Obj *command = Tcl_NewListObj(0, NULL);
        Tcl_IncrRefCount(command);
        code = count < 1 ? TCL_ERROR : Tcl_ListObjAppendList(interp, command, elements[0]);
        for (i = 1; code == TCL_OK && i < count; i++) {
            Tcl_ListObjAppendElement(interp, command, elements[i]);
        }
        if (code == TCL_OK) code = Tcl_EvalObjEx(interp, command, TCL_EVAL_GLOBAL);
        Tcl_DecrRefCount(command);
    }
    for (i = 0; i < 5; i++) Tcl_DecrRefCount(words[i]);
    if (code != TCL_OK) throwTclError(env, interp);
    return code;
}

JNIEXPORT jstring JNICALL
Java_com_teldatix_cloverleaf_upoc_Interp_eval__JZIILjava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2I(
    JNIEnv *env, jobject self, jlong interpPtr, jboolean assignResult, jint flags, jint limit,
    jstring w1, jstring w2, jstring w3, jstring w4, jstring w5, jint length)
{
    Tcl_Interp *interp = toInterp(interpPtr);
    jstring in[5] = {w1, w2, w3, w4, w5};
    Tcl_Obj *words[5];
    int i;
    for (i = 0; i < 5; i++) Tcl_IncrRefCount(words[i] = stringObj(env, in[i]));
    if (evalWords(env, interp, flags, limit, words) != TCL_OK) return NULL;
    return assignResult ? (*env)->NewStringUTF(env, Tcl_GetStringResult(interp)) : NULL;
}

JNIEXPORT jbyteArray JNICALL
Java_com_teldatix_cloverleaf_upoc_Interp_eval__JZII_3B_3B_3B_3B_3BI(
    JNIEnv *env, jobject self, jlong interpPtr, jboolean assignResult, jint flags, jint limit,
    jbyteArray w1, jbyteArray w2, jbyteArray w3, jbyteArray w4, jbyteArray w5, jint length)
{
    Tcl_Interp *interp = toInterp(interpPtr);
    jbyteArray in[5] = {w1, w2, w3, w4, w5};
    Tcl_Obj *words[5];
    int i, size;
    for (i = 0; i < 5; i++) Tcl_IncrRefCount(words[i] = bytesObj(env, in[i]));
    if (evalWords(env, interp, flags, limit, words) != TCL_OK) return NULL;
    if (!assignResult) return NULL;
    unsigned char *bytes = Tcl_GetByteArrayFromObj(Tcl_GetObjResult(interp), &size);
    jbyteArray result = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, result, 0, size, (const jbyte *)bytes);
    return result;
}

JNIEXPORT void JNICALL
Java_com_teldatix_cloverleaf_upoc_Interp_setVar(JNIEnv *env, jobject self, jlong interpPtr,
    jstring name1, jstring name2, jstring value, jint flags)
{
    Tcl_Interp *interp = toInterp(interpPtr);
    Tcl_Obj *part1 = stringObj(env, name1), *part2 = name2 == NULL ? NULL : stringObj(env, name2);
    Tcl_Obj *valueObj = stringObj(env, value);
    Tcl_IncrRefCount(part1);
    if (part2 != NULL) Tcl_IncrRefCount(part2);
    Tcl_IncrRefCount(valueObj);
    if (Tcl_ObjSetVar2(interp, part1, part2, valueObj, flags & ~OLD_PARSE_PART1) == NULL) {
        throwTclError(env, interp);
    }
    Tcl_DecrRefCount(part1);
    if (part2 != NULL) Tcl_DecrRefCount(part2);
    Tcl_DecrRefCount(valueObj);
}

JNIEXPORT jstring JNICALL
Java_com_teldatix_cloverleaf_upoc_Interp_getVar(JNIEnv *env, jobject self, jlong interpPtr,
    jstring name1, jstring name2, jint flags)
{
    Tcl_Interp *interp = toInterp(interpPtr);
    Tcl_Obj *part1 = stringObj(env, name1), *part2 = name2 == NULL ? NULL : stringObj(env, name2);
    Tcl_IncrRefCount(part1);
    if (part2 != NULL) Tcl_IncrRefCount(part2);
    Tcl_Obj *value = Tcl_ObjGetVar2(interp, part1, part2, flags & ~OLD_PARSE_PART1);
    jstring result = value == NULL ? NULL : (*env)->NewStringUTF(env, Tcl_GetString(value));
    Tcl_DecrRefCount(part1);
    if (part2 != NULL) Tcl_DecrRefCount(part2);
    if (value == NULL) throwTclError(env, interp);
    return result;
}

/* Engine.createInterp: a new interpreter that has evaluated the stand-in engine's script. */
JNIEXPORT jlong JNICALL
Java_com_teldatix_cloverleaf_upoc_Engine_createInterp(JNIEnv *env, jclass cls, jstring script)
{
    static int initialised = 0;
    if (!initialised) {
        Tcl_FindExecutable(NULL);
        initialised = 1;
    }
    Tcl_Interp *interp = Tcl_CreateInterp();
    Tcl_Obj *scriptObj = stringObj(env, script);
    Tcl_IncrRefCount(scriptObj);
    int code = Tcl_Init(interp);
    if (code == TCL_OK) code = Tcl_EvalObjEx(interp, scriptObj, TCL_EVAL_GLOBAL);
    Tcl_DecrRefCount(scriptObj);
    if (code != TCL_OK) {
        throwTclError(env, interp);
        Tcl_DeleteInterp(interp);
        return 0;
    }
    return (jlong)(intptr_t)interp;
}

/* Engine.eval: a host-side script, evaluated at global level outside any UPoC call. */
JNIEXPORT jstring JNICALL
Java_com_teldatix_cloverleaf_upoc_Engine_eval(JNIEnv *env, jobject self, jstring script)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    Tcl_Interp *interp = toInterp((*env)->GetLongField(env, self, (*env)->GetFieldID(env, cls, "interp", "J")));
    Tcl_Obj *scriptObj = stringObj(env, script);
    Tcl_IncrRefCount(scriptObj);
    int code = Tcl_EvalObjEx(interp, scriptObj, TCL_EVAL_GLOBAL);
    Tcl_DecrRefCount(scriptObj);
    if (code != TCL_OK) {
        throwTclError(env, interp);
        return NULL;
    }
    return (*env)->NewStringUTF(env, Tcl_GetStringResult(interp));
}
