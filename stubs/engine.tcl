# Stand-in for the integration engine's Tcl commands: NOT the engine.
#
# The commands that the library sends through Interp, kept plain and in memory in one interpreter.
# Handles are made from a counter per kind (message1, grm1, smatdb1, ...); errors are Tcl errors
# with a plain message, and an unknown handle is an error. The host (Engine) sets and reads the
# state in global variables: HciConnName, xlateInList, xlateOutVals, ::econtrol, ::tables,
# ::processOf, ::log, ::warnings, ::requests, ::alive, ::pdstatus, ::msiAttached and ::env.

namespace eval ::cljava {}

proc newHandle {kind} {
    return $kind[incr ::counter($kind)]
}

# ---- Messages: ::msgData, ::msgMeta (a dict), ::msgRoutes and ::msgLocks, each by handle.

# A handle as the library sends it; surrounding blanks are not part of it.
proc msgRef {h} {
    set h [string trim $h]
    if {![info exists ::msgData($h)]} {
        error "unknown message handle '$h'"
    }
    return $h
}

proc newMessage {data meta routes} {
    set h [newHandle message]
    set ::msgData($h) $data
    dict set meta MID [list {DOMAIN 0} {HUB 0} [list NUM $::counter(message)]]
    set ::msgMeta($h) $meta
    set ::msgRoutes($h) $routes
    set ::msgLocks($h) {}
    return $h
}

proc msgcreate {args} {
    set meta [dict create TYPE data CLASS engine FLAGS {} USERDATA {} DRIVERCTL {}]
    set data {}
    while {[llength $args]} {
        set args [lassign $args option]
        switch -- $option {
            -type {set args [lassign $args type]; dict set meta TYPE $type}
            -class {set args [lassign $args class]; dict set meta CLASS $class}
            -recover {dict set meta FLAGS recovered}
            -- {set data [lindex $args 0]; break}
            default {error "msgcreate: unknown option '$option'"}
        }
    }
    return [newMessage $data $meta {}]
}

proc msgcopy {h} {
    set h [msgRef $h]
    return [newMessage $::msgData($h) $::msgMeta($h) $::msgRoutes($h)]
}

proc msgdestroy {h} {
    set h [msgRef $h]
    if {"nodestroy" in $::msgLocks($h)} {
        error "message $h is locked nodestroy"
    }
    unset ::msgData($h) ::msgMeta($h) ::msgRoutes($h) ::msgLocks($h)
}

proc msgget {h} {
    return $::msgData([msgRef $h])
}

proc msgset {h data} {
    set h [msgRef $h]
    if {"nowrite" in $::msgLocks($h)} {
        error "message $h is locked nowrite"
    }
    set ::msgData($h) $data
    return
}

proc msglist {} {
    return [lsort -dictionary [array names ::msgData]]
}

proc msgdump {h} {
    set h [msgRef $h]
    puts "$h $::msgMeta($h)"
    puts $::msgData($h)
}

proc msgerror {econtrol h} {
    set h [msgRef $h]
    if {![info exists ::econtrol($econtrol)]} {
        error "unknown econtrol '$econtrol'"
    }
    dict set ::msgMeta($h) ECONTROL $econtrol
    return $::econtrol($econtrol)
}

proc msglock {args} {
    set h [msgRef [lindex $args end]]
    foreach option [lrange $args 0 end-1] {
        switch -- $option {
            -nodestroy {lappend ::msgLocks($h) nodestroy}
            -nowrite {lappend ::msgLocks($h) nowrite}
            default {error "msglock: unknown option '$option'"}
        }
    }
    return $::msgLocks($h)
}

proc msgstats {h} {
    return [list [list LENGTH [string length $::msgData([msgRef $h])]]]
}

proc msgrouteget {h} {
    return $::msgRoutes([msgRef $h])
}

proc msgrouteset {h routes} {
    set ::msgRoutes([msgRef $h]) $routes
    return
}

# Metadata of a message or an Xpm, a dict in the named variable. FLAGS is the list of set flags;
# setting it takes a keyed list {name 0|1} ... and sets or clears each flag named in it.
proc metaGet {varName name} {
    upvar #0 $varName meta
    if {![info exists meta] || ![dict exists $meta $name]} {
        error "no metadata field '$name'"
    }
    return [dict get $meta $name]
}

proc metaSet {varName name value} {
    upvar #0 $varName meta
    if {$name ne "FLAGS"} {
        dict set meta $name $value
        return
    }
    set flags [expr {[info exists meta] && [dict exists $meta FLAGS] ? [dict get $meta FLAGS] : {}}]
    foreach pair $value {
        lassign $pair flag on
        set flags [lsearch -all -inline -exact -not $flags $flag]
        if {$on} {
            lappend flags $flag
        }
    }
    dict set meta FLAGS $flags
    return
}

proc msgmetaget {h name} {
    return [metaGet ::msgMeta([msgRef $h]) $name]
}

proc msgmetaset {h name value} {
    metaSet ::msgMeta([msgRef $h]) $name $value
}

# ---- Record maps: ::grmFields(handle) and ::xpmFields(xlateId), each a dict of field name to a
# list of {value type}.

proc fieldsRef {kind id} {
    set id [string trim $id]
    if {![info exists ::${kind}Fields($id)]} {
        error "unknown $kind handle '$id'"
    }
    return ::${kind}Fields($id)
}

# A store list: each element is a value of type ch unless "-type T" follows it; "-v null" is a null.
proc parseStoreList {valueList} {
    set values {}
    for {set i 0} {$i < [llength $valueList]} {incr i} {
        set value [lindex $valueList $i]
        set type ch
        if {$value eq "-v"} {
            set value {}
            set type [lindex $valueList [incr i]]
        } elseif {[lindex $valueList $i+1] eq "-type"} {
            set type [lindex $valueList $i+2]
            incr i 2
        }
        lappend values [list $value $type]
    }
    return $values
}

proc grmcreate {args} {
    if {[lindex $args 0] eq "-msg"} {
        msgRef [lindex $args 1]
        set args [lrange $args 2 end]
    }
    if {[llength $args] < 2} {
        error "usage: grmcreate ?-msg handle? type spec ?input? ?options?"
    }
    set h [newHandle grm]
    set ::grmFields($h) {}
    return $h
}

proc grmstore {option h name c valueList} {
    set fields [fieldsRef grm $h]
    dict set $fields $name [parseStoreList $valueList]
    return
}

proc xpmstore {option xlateId name c valueList} {
    dict set ::xpmFields([string trim $xlateId]) $name [parseStoreList $valueList]
    return
}

proc fieldValues {kind id name} {
    upvar #0 [fieldsRef $kind $id] fields
    return [expr {[dict exists $fields $name] ? [dict get $fields $name] : {}}]
}

foreach kind {grm xpm} {
    proc ::cljava::Rm_GetStrings_$kind {id name} [string map [list KIND $kind] {
        return [lmap pair [fieldValues KIND $id $name] {lindex $pair 0}]
    }]
    proc ::cljava::Rm_GetObjects_$kind {id name} [string map [list KIND $kind] {
        set pairs [fieldValues KIND $id $name]
        return [concat [lmap pair $pairs {lindex $pair 0}] [lmap pair $pairs {lindex $pair 1}]]
    }]
    proc ::cljava::Rm_GetString_$kind {id name} [string map [list KIND $kind] {
        return [lindex [fieldValues KIND $id $name] 0 0]
    }]
    proc ::cljava::Rm_GetObject_$kind {id name} [string map [list KIND $kind] {
        set pairs [fieldValues KIND $id $name]
        if {[llength $pairs] == 0} {
            return ""
        }
        lassign [lindex $pairs 0] value type
        return "$type $value"
    }]
}

proc encodeFields {kind id} {
    upvar #0 [fieldsRef $kind $id] fields
    set keyedList {}
    dict for {name pairs} $fields {
        lappend keyedList [list $name [lmap pair $pairs {lindex $pair 0}]]
    }
    return [msgcreate -- $keyedList]
}

proc grmencode {h} {
    return [encodeFields grm $h]
}

proc xpmencode {xlateId} {
    return [encodeFields xpm $xlateId]
}

proc grmdestroy {h} {
    unset [fieldsRef grm $h]
}

proc grmbulkcopy {dest src} {
    set [fieldsRef grm $dest] [set [fieldsRef grm $src]]
    return
}

proc xpmdispose {xlateId tclObjName h} {
    msgdestroy $h
}

proc xpmmetaget {xlateId name} {
    return [metaGet ::xpmMeta([string trim $xlateId]) $name]
}

proc xpmmetaset {xlateId name value} {
    metaSet ::xpmMeta([string trim $xlateId]) $name $value
}

# ---- Engine services

proc logger {level text} {
    lappend ::log [list $level $text]
    return
}

proc NotifyWarning {code text} {
    lappend ::warnings [list $code $text]
    return
}

proc NotifyWarningFromCatch {code text trace} {
    lappend ::warnings [list $code $text $trace]
    return
}

proc ErrorException {code info} {
    return -code error -errorcode $code $info
}

proc ErrorExceptionFromCatch {code info trace} {
    return -code error -errorcode $code -errorinfo $trace $info
}

proc tbllookup {args} {
    set side input
    if {[lindex $args 0] eq "-side"} {
        set args [lassign $args - side]
    }
    lassign $args table key
    if {![info exists ::tables($table)]} {
        error "no such table '$table'"
    }
    foreach {left right} $::tables($table) {
        if {$side eq "input" && $left eq $key} {
            return $right
        }
        if {$side eq "output" && $right eq $key} {
            return $left
        }
    }
    return ""
}

proc WhatProcess {thread} {
    if {![info exists ::processOf($thread)]} {
        error "unknown thread '$thread'"
    }
    return $::processOf($thread)
}

proc ThreadTryRequest {name action args} {
    lappend ::requests [list thread $name $action]
    set ::alive($name) [expr {$action eq "start"}]
    return
}

proc ProcessTryRequest {name action args} {
    lappend ::requests [list process $name $action]
    return
}

proc SiteTryRequest {name action args} {
    lappend ::requests [list site $name $action]
    return
}

proc engpswthrow {} {
    lappend ::requests engpswthrow
    return
}

proc pdsetstatus {args} {
    if {[llength $args] == 1} {
        set ::pdstatus($::HciConnName) [lindex $args 0]
    } else {
        set ::pdstatus([lindex $args 0]) [lindex $args 1]
    }
    return
}

proc msiAttach {} {
    incr ::msiAttached
    return
}

proc msiGetStatSample {name} {
    set sample [list [list ALIVE [expr {![info exists ::alive($name)] || $::alive($name)}]]]
    if {[info exists ::pdstatus($name)]} {
        lappend sample [list PSTATUS $::pdstatus($name)]
    }
    return $sample
}

# ---- SMAT databases, in memory by file name: ::smatFile(handle) and ::smatStore(file), a list of
# stored {data meta} copies. Options are accepted, not interpreted.

proc smatRef {db} {
    if {![info exists ::smatFile($db)]} {
        error "unknown smatdb handle '$db'"
    }
    return ::smatStore($::smatFile($db))
}

proc smatdbopen {file args} {
    set db [newHandle smatdb]
    set ::smatFile($db) $file
    if {![info exists ::smatStore($file)]} {
        set ::smatStore($file) {}
    }
    return $db
}

proc smatdbinsert {db h args} {
    set h [msgRef $h]
    lappend [smatRef $db] [list $::msgData($h) $::msgMeta($h)]
    return
}

proc smatdbcount {db args} {
    return [llength [set [smatRef $db]]]
}

proc smatdbsearch {db args} {
    set handles {}
    foreach stored [set [smatRef $db]] {
        lassign $stored data meta
        lappend handles [newMessage $data $meta {}]
    }
    return [join $handles " "]
}

proc smatdbdelete {db args} {
    set store [smatRef $db]
    set count [llength [set $store]]
    set $store {}
    return $count
}

proc smatdbcycle {db} {
    return [smatdbdelete $db]
}

proc smatdbclose {db} {
    smatRef $db
    unset ::smatFile($db)
    return 0
}
