#!/usr/bin/env python3
"""Packages AndroidManifest.xml, res/ and assets/ into the resource apk that Robolectric reads, with the ids of
res/values/public.xml (the ids of the first commit's R.java files).

Debian's aapt (v1) insists that type 0x01 of a package is "attr", while those ids give 0x01 to "color".
So aapt packages a copy of res/ whose public ids sit one type higher (attr takes 0x01), and this script
then takes the empty attr type out of resources.arsc and moves every type id, and every reference to
this package's resources in resources.arsc and the compiled XML files, one type down.

usage: aapt_package.py <project dir> <out dir> <framework-res.apk>
"""
import re, shutil, struct, subprocess, sys, zipfile, os

base, out, framework = sys.argv[1:4]
res = os.path.join(out, "res")
shutil.rmtree(res, ignore_errors=True)
shutil.copytree(os.path.join(base, "res"), res)
public = os.path.join(res, "values", "public.xml")
text = open(public, encoding="utf-8").read()
text = re.sub(r'id="0x7f([0-9a-f]{2})', lambda m: 'id="0x7f%02x' % (int(m.group(1), 16) + 1), text)
open(public, "w", encoding="utf-8").write(text)
raw_apk = os.path.join(out, "aapt.ap_")
subprocess.run(["aapt", "package", "-f", "-M", os.path.join(base, "AndroidManifest.xml"), "-S", res,
                "-A", os.path.join(base, "assets"), "-I", framework, "-F", raw_apk], check=True)

REF = re.compile(rb"\x08\x00\x00[\x01\x07](..)([\x02-\x7e])\x7f", re.S)


def shift_refs(data):
    """References (Res_value of type reference) to this package's types 2.. move one type down."""
    return REF.sub(lambda m: m.group(0)[:6] + bytes([m.group(2)[0] - 1]) + b"\x7f", data)


def string_pool(strings, utf8):
    body = b""
    offsets = []
    for s in strings:
        offsets.append(len(body))
        if utf8:
            b = s.encode("utf-8")
            body += bytes([len(s)]) + bytes([len(b)]) + b + b"\0"
        else:
            body += struct.pack("<H", len(s)) + s.encode("utf-16-le") + b"\0\0"
    body += b"\0" * (-len(body) % 4)
    start = 28 + 4 * len(strings)
    head = struct.pack("<HHIIIIII", 1, 28, start + len(body), len(strings), 0, 0x100 if utf8 else 0, start, 0)
    return head + b"".join(struct.pack("<I", o) for o in offsets) + body


def read_pool(data):
    _, hsize, size, count, _, flags, start, _ = struct.unpack_from("<HHIIIIII", data)
    utf8 = bool(flags & 0x100)
    strings = []
    for i in range(count):
        p = start + struct.unpack_from("<I", data, hsize + 4 * i)[0]
        if utf8:
            n = data[p + 1]
            strings.append(data[p + 2:p + 2 + n].decode("utf-8"))
        else:
            n = struct.unpack_from("<H", data, p)[0]
            strings.append(data[p + 2:p + 2 + 2 * n].decode("utf-16-le"))
    return strings, utf8, size


def fix_table(arsc):
    _, thsize, _, npkg = struct.unpack_from("<HHII", arsc)
    pos = thsize
    gsize = struct.unpack_from("<I", arsc, pos + 4)[0]
    out = arsc[pos:pos + gsize]
    pos += gsize
    pkg = arsc[pos:]
    _, phsize, psize = struct.unpack_from("<HHI", pkg)
    type_off, _, key_off = struct.unpack_from("<III", pkg, 268)
    types, utf8, tsize = read_pool(pkg[type_off:])
    if types[0] != "attr":
        raise SystemExit("aapt_package: type 1 is %s, not attr" % types[0])
    ksize = struct.unpack_from("<I", pkg, key_off + 4)[0]
    keys = pkg[key_off:key_off + ksize]
    chunks = b""
    p = key_off + ksize
    while p < psize:
        ctype, _, csize = struct.unpack_from("<HHI", pkg, p)
        chunk = bytearray(pkg[p:p + csize])
        p += csize
        if ctype in (0x0201, 0x0202):
            if chunk[8] == 1:
                continue
            chunk[8] -= 1
        if ctype == 0x0201:
            hsize, = struct.unpack_from("<H", chunk, 2)
            count, start = struct.unpack_from("<II", chunk, 12)
            for i in range(count):
                off, = struct.unpack_from("<I", chunk, hsize + 4 * i)
                entry = start + off
                if off != 0xFFFFFFFF and struct.unpack_from("<H", chunk, entry + 2)[0] & 1:
                    parent, = struct.unpack_from("<I", chunk, entry + 8)
                    if parent >> 24 == 0x7F and (parent >> 16 & 0xFF) > 1:
                        struct.pack_into("<I", chunk, entry + 8, parent - 0x10000)
        chunks += bytes(chunk)
    new_types = string_pool(types[1:], utf8)
    head = bytearray(pkg[:phsize])
    struct.pack_into("<I", head, 4, phsize + len(new_types) + len(keys) + len(chunks))
    struct.pack_into("<IIII", head, 268, phsize, len(types) - 1, phsize + len(new_types),
                     struct.unpack_from("<I", pkg, 280)[0])
    body = out + bytes(head) + new_types + keys + shift_refs(chunks)
    return struct.pack("<HHII", 2, thsize, thsize + len(body), npkg) + body


with zipfile.ZipFile(raw_apk) as src, zipfile.ZipFile(os.path.join(out, "resources.ap_"), "w") as dst:
    for info in src.infolist():
        data = src.read(info.filename)
        if info.filename == "resources.arsc":
            data = fix_table(data)
        elif info.filename.endswith(".xml"):
            data = shift_refs(data)
        dst.writestr(info, data, compress_type=info.compress_type)
