/*
 * Holds GLSL ES 3.00 source text for six vertex/fragment shader pairs (earth surface, atmosphere
 * rim, cloud layer, graticule lines, starfield points and hazard markers), plus two maps that
 * return the sources by name. Each vertex stage passes outputs to its fragment stage by name, so a
 * program must link a vertex stage with the fragment stage that declares the same inputs. The
 * layout qualifiers fix attribute locations 0 to 4, and vertex buffers must bind to those slots.
 * Sphere shaders take the normal from normalize(aPosition), which assumes the mesh is centred on
 * its model origin. On/off switches arrive as float uniforms and count as on when above 0.5.
 */
package com.dalvalor.app.render

/**
 * GLES 3.0 (#version 300 es) GLSL shader sources.
 */
object ShaderSources {

    // ══════════════════════════════════════════════════════════════════════════════
    // EARTH — Day/Night blended surface with specular ocean mask
    // ══════════════════════════════════════════════════════════════════════════════

    const val EARTH_VERTEX = """#version 300 es
precision highp float;

layout(location = 0) in vec3 aPosition;
layout(location = 1) in vec2 aTexCoord;

uniform mat4 uMvp;
uniform mat4 uModel;

out vec3 vNormal;
out vec2 vTexCoord;
out vec3 vWorldPos;

void main() {
    vNormal = normalize(aPosition);
    vTexCoord = aTexCoord;
    vec4 worldPos = uModel * vec4(aPosition, 1.0);
    vWorldPos = worldPos.xyz;
    gl_Position = uMvp * vec4(aPosition, 1.0);
}
"""

    /**
     * dayFactor blends from the night colour to the day colour as N·L rises from -0.10 to 0.14.
     * Cloud shadows sample the cloud texture, shifted by the sun direction projected onto the
     * local east/north plane and scaled by 0.0055, and darken the surface by at most 42%. A sample
     * counts as opaque grayscale when alpha > 0.99 and max RGB < 0.99; its luminance then serves
     * as density, the same rule CLOUDS_FRAGMENT uses. Example: N·L = 0.5 with uNightBrightness 0
     * gives litTerm 0.537, litCurve ≈ 0.71 and diffuse ≈ 0.10 + 0.9·0.71 ≈ 0.74. The ocean
     * highlight is Blinn-Phong with exponent 72, masked by specMask and cut by 65% under full
     * cloud.
     */
    const val EARTH_FRAGMENT = """#version 300 es
precision highp float;

in vec3 vNormal;
in vec2 vTexCoord;
in vec3 vWorldPos;

uniform sampler2D uDayTex;
uniform sampler2D uNightTex;
uniform sampler2D uSpecTex;
uniform sampler2D uCloudTex;

uniform vec3 uSunDir;
uniform vec3 uCameraPos;
uniform float uNightBrightness;
uniform float uNightLightsIntensity;
uniform float uTwilightEnabled;
uniform float uCloudsEnabled;
uniform float uCloudShadowsEnabled;
uniform float uCloudOpacity;

out vec4 fragColor;

void main() {
    vec3 N = normalize(vNormal);
    vec3 L = normalize(uSunDir);
    vec3 viewVec = uCameraPos - vWorldPos;
    vec3 V = (dot(viewVec, viewVec) > 1e-6) ? normalize(viewVec) : vec3(0.0, 0.0, 1.0);

    float ndotl = dot(N, L);
    float dayFactor = smoothstep(-0.10, 0.14, ndotl);

    vec3 dayTex = texture(uDayTex, vTexCoord).rgb;
    vec3 nightTex = texture(uNightTex, vTexCoord).rgb;
    float specMask = texture(uSpecTex, vTexCoord).r;

    float cloudOcc = 0.0;
    if (uCloudsEnabled > 0.5 && uCloudShadowsEnabled > 0.5) {
        vec3 L_tan = L - N * ndotl;
        vec3 eastRaw = vec3(N.z, 0.0, -N.x);
        vec3 T_east = (dot(eastRaw, eastRaw) > 1e-5) ? normalize(eastRaw) : vec3(1.0, 0.0, 0.0);
        vec3 T_north = cross(N, T_east);
        vec2 shadowUv = vTexCoord + vec2(dot(L_tan, T_east), -dot(L_tan, T_north)) * 0.0055;
        vec4 cloudSample = texture(uCloudTex, vec2(fract(shadowUv.x), clamp(shadowUv.y, 0.001, 0.999)));
        float maxRgb = max(cloudSample.r, max(cloudSample.g, cloudSample.b));
        float lum = dot(cloudSample.rgb, vec3(0.299, 0.587, 0.114));
        float density = (cloudSample.a > 0.99 && maxRgb < 0.99) ? lum : cloudSample.a;
        cloudOcc = clamp(density * uCloudOpacity, 0.0, 1.0);
    }

    float shadowFactor = 1.0 - cloudOcc * 0.42 * smoothstep(-0.04, 0.24, ndotl);

    float nightLevel = clamp(uNightBrightness, 0.0, 1.0);
    float nightCurve = pow(max(nightLevel, 0.0001), 0.78) * smoothstep(0.0, 0.002, nightLevel);

    float litTerm = clamp((ndotl + 0.08) / 1.08, 0.0, 1.0);
    float litCurve = pow(max(litTerm, 0.0001), 0.55) * smoothstep(0.0, 0.002, litTerm);
    float diffuseFloor = 0.10 + 0.62 * nightCurve;
    float diffuse = mix(diffuseFloor, 1.0, litCurve);

    vec3 liftedDay = pow(max(dayTex, vec3(0.0001)), vec3(0.76)) * 1.16;
    vec3 sunlitOcean = liftedDay * vec3(0.55, 0.70, 0.82) + vec3(0.035, 0.165, 0.370);
    vec3 dayAlbedo = mix(liftedDay, sunlitOcean, specMask);
    vec3 aerialHaze = vec3(0.025, 0.055, 0.115);
    vec3 dayColor = clamp((dayAlbedo + aerialHaze) * diffuse * shadowFactor, 0.0, 1.0);

    if (uTwilightEnabled > 0.5) {
        float twiArg = (ndotl + 0.01) / 0.085;
        float twiBand = exp(-twiArg * twiArg);
        dayColor *= mix(vec3(1.0, 1.0, 1.0), vec3(1.04, 0.94, 0.86), twiBand * 0.40);
    }

    vec3 nightTint = mix(vec3(0.55, 0.68, 0.92), vec3(0.82, 0.90, 1.00), nightLevel);
    float nightGain = 0.04 + 0.72 * nightCurve;
    vec3 nightHaze = vec3(0.022, 0.038, 0.068) * nightLevel;
    vec3 nightSurface = dayAlbedo * nightTint * nightGain + nightHaze;
    vec3 nightColor = clamp(nightSurface + nightTex * (uNightLightsIntensity * 1.55), 0.0, 1.0);

    vec3 surface = mix(nightColor, dayColor, dayFactor);

    vec3 H_raw = L + V;
    vec3 H = (dot(H_raw, H_raw) > 1e-6) ? normalize(H_raw) : N;
    float ndoth = max(dot(N, H), 0.0);
    float specLit = smoothstep(-0.04, 0.20, ndotl);
    float spec = pow(max(ndoth, 0.0001), 72.0) * specMask * 0.34 * specLit * (1.0 - 0.65 * cloudOcc);
    surface += vec3(0.95, 0.97, 1.0) * spec;

    float ndotv = clamp(dot(N, V), 0.0, 1.0);
    float fresnel = pow(max(1.0 - ndotv, 0.0001), 3.6);
    float sunRim = smoothstep(-0.22, 0.32, ndotl);
    float rimLit = max(sunRim, nightLevel * 0.28);
    vec3 rayleighColor = vec3(0.24, 0.62, 1.0);
    surface += rayleighColor * (fresnel * rimLit * 0.48);

    fragColor = vec4(clamp(surface, 0.0, 1.0), 1.0);
}
"""

    // ══════════════════════════════════════════════════════════════════════════════
    // ATMOSPHERE — Sun-lit rim glow around the limb
    // ══════════════════════════════════════════════════════════════════════════════

    const val ATMOSPHERE_VERTEX = """#version 300 es
precision highp float;

layout(location = 0) in vec3 aPosition;
layout(location = 1) in vec2 aTexCoord;

uniform mat4 uMvp;
uniform mat4 uModel;

out vec3 vNormal;
out vec3 vWorldPos;

void main() {
    vNormal = normalize(aPosition);
    vWorldPos = (uModel * vec4(aPosition, 1.0)).xyz;
    gl_Position = uMvp * vec4(aPosition, 1.0);
}
"""

    /**
     * The glow appears only where the interpolated normal points away from the viewer (backDot =
     * -N·V), so only those fragments of the shell can show it. backDot reaches full rim strength
     * at 0.245. Example: a sunlit fragment (N·L ≥ 0.36) with backDot ≥ 0.245 gets intensity
     * 1·1·0.65 = 0.65. On the night side, limbLit falls back to uNightBrightness·0.30, so
     * brightness 1 gives 0.195 and brightness 0 gives none. The colour is premultiplied: RGB is
     * limbColor times the same intensity that is written to alpha.
     */
    const val ATMOSPHERE_FRAGMENT = """#version 300 es
precision highp float;

in vec3 vNormal;
in vec3 vWorldPos;

uniform vec3 uSunDir;
uniform vec3 uCameraPos;
uniform float uNightBrightness;

out vec4 fragColor;

void main() {
    vec3 N = normalize(vNormal);
    vec3 L = normalize(uSunDir);
    vec3 viewVec = uCameraPos - vWorldPos;
    vec3 V = (dot(viewVec, viewVec) > 1e-6) ? normalize(viewVec) : vec3(0.0, 0.0, 1.0);

    float backDot = clamp(-dot(N, V), 0.0, 1.0);
    float rim = smoothstep(0.0, 0.245, backDot);
    float glow = pow(max(rim, 0.0001), 2.2) * smoothstep(0.0, 0.002, rim);

    float ndotl = dot(N, L);
    float sunLit = smoothstep(-0.26, 0.36, ndotl);
    float limbLit = max(sunLit, clamp(uNightBrightness, 0.0, 1.0) * 0.30);
    vec3 limbColor = vec3(0.22, 0.68, 1.0);

    float intensity = glow * limbLit * 0.65;
    fragColor = vec4(limbColor * intensity, intensity);
}
"""

    // ══════════════════════════════════════════════════════════════════════════════
    // CLOUDS — Shaded cloud layer with density-based alpha
    // ══════════════════════════════════════════════════════════════════════════════

    const val CLOUDS_VERTEX = """#version 300 es
precision highp float;

layout(location = 0) in vec3 aPosition;
layout(location = 1) in vec2 aTexCoord;

uniform mat4 uMvp;

out vec3 vNormal;
out vec2 vTexCoord;

void main() {
    vNormal = normalize(aPosition);
    vTexCoord = aTexCoord;
    gl_Position = uMvp * vec4(aPosition, 1.0);
}
"""

    /**
     * Albedo is white when the texel's RGB is near black or the texel is opaque grayscale;
     * otherwise the texel's colour is used. Density is luminance for opaque grayscale and alpha
     * otherwise. On the night side, nightFade lowers alpha to a floor of 0.18 to 0.62, set by
     * uNightBrightness, and the floor is fully applied once N·L ≤ -0.20. Example: density 0.8,
     * opacity 0.9, N·L = -0.3 and brightness 0 give alpha 0.8·0.9·0.18 ≈ 0.13. Fragments below
     * 0.004 are discarded. RGB is not multiplied by alpha here, unlike the atmosphere and
     * starfield outputs.
     */
    const val CLOUDS_FRAGMENT = """#version 300 es
precision highp float;

in vec3 vNormal;
in vec2 vTexCoord;

uniform sampler2D uCloudTex;
uniform vec3 uSunDir;
uniform float uCloudOpacity;
uniform float uTwilightEnabled;
uniform float uNightBrightness;

out vec4 fragColor;

void main() {
    vec3 N = normalize(vNormal);
    vec3 L = normalize(uSunDir);

    vec4 tex = texture(uCloudTex, vTexCoord);
    float maxRgb = max(tex.r, max(tex.g, tex.b));
    float lum = dot(tex.rgb, vec3(0.299, 0.587, 0.114));

    bool isOpaqueGrayscale = (tex.a > 0.99 && maxRgb < 0.99);
    vec3 cloudAlbedo = (maxRgb < 0.01 || isOpaqueGrayscale) ? vec3(1.0, 1.0, 1.0) : tex.rgb;
    float density = isOpaqueGrayscale ? lum : tex.a;

    float ndotl = dot(N, L);
    float dayMask = smoothstep(-0.15, 0.18, ndotl);
    float dayBright = 0.32 + 0.72 * smoothstep(-0.08, 0.45, ndotl);

    float nightLevel = clamp(uNightBrightness, 0.0, 1.0);
    vec3 dayTint = vec3(1.0, 0.99, 0.97) * dayBright;
    vec3 nightTint = mix(vec3(0.03, 0.05, 0.09), vec3(0.32, 0.42, 0.58), nightLevel);
    vec3 lighting = mix(nightTint, dayTint, dayMask);

    if (uTwilightEnabled > 0.5) {
        float twiArg = (ndotl + 0.02) / 0.09;
        float twi = exp(-twiArg * twiArg);
        lighting *= mix(vec3(1.0, 1.0, 1.0), vec3(1.02, 0.94, 0.86), twi * 0.35 * dayMask);
    }

    float nightAlphaFloor = mix(0.18, 0.62, nightLevel);
    float nightFade = mix(nightAlphaFloor, 1.0, smoothstep(-0.20, 0.16, ndotl));
    float alpha = clamp(density * uCloudOpacity * nightFade, 0.0, 1.0);
    if (alpha < 0.004) {
        discard;
    }

    fragColor = vec4(cloudAlbedo * lighting, alpha);
}
"""

    // ══════════════════════════════════════════════════════════════════════════════
    // GRATICULE — Per-vertex weighted translucent gridlines
    // ══════════════════════════════════════════════════════════════════════════════

    const val GRATICULE_VERTEX = """#version 300 es
precision highp float;

layout(location = 0) in vec3 aPosition;
layout(location = 1) in float aWeight;

uniform mat4 uMvp;

out float vWeight;

void main() {
    vWeight = aWeight;
    gl_Position = uMvp * vec4(aPosition, 1.0);
}
"""

    /**
     * Alpha is uAlpha times the line's per-vertex weight, interpolated along each segment. For
     * example, uAlpha 0.5 and weight 0.6 give 0.3. Weights above 1 can raise alpha only until the
     * clamp at 1.
     */
    const val GRATICULE_FRAGMENT = """#version 300 es
precision highp float;

in float vWeight;

uniform vec3 uColor;
uniform float uAlpha;

out vec4 fragColor;

void main() {
    fragColor = vec4(uColor, clamp(uAlpha * vWeight, 0.0, 1.0));
}
"""

    // ══════════════════════════════════════════════════════════════════════════════
    // STARFIELD
    // ══════════════════════════════════════════════════════════════════════════════

    const val STARFIELD_VERTEX = """#version 300 es
precision highp float;

layout(location = 0) in vec3 aDirection;
layout(location = 1) in float aSize;
layout(location = 2) in float aBrightness;
layout(location = 3) in float aPhase;
layout(location = 4) in vec3 aTint;

uniform mat4 uViewProj;
uniform float uTime;
uniform float uPointScale;

out float vBrightness;
out vec3 vTint;

void main() {
    float twinkle = 0.84 + 0.16 * sin(uTime * 1.4 + aPhase * 6.2831853);
    vBrightness = aBrightness * twinkle;
    vTint = aTint;
    gl_Position = uViewProj * vec4(aDirection * 40.0, 1.0);
    gl_PointSize = clamp(aSize * uPointScale, 1.0, 10.0);
}
"""

    /**
     * The vertex stage pushes each unit direction out to radius 40 and varies brightness between
     * 0.84 and 1.0 with time and aPhase. It clamps the point size to 1 to 10 pixels. Here d2 is
     * the squared distance from the point centre, scaled so that 1.0 falls on the inscribed
     * circle; the square's corners are discarded, which makes the points round. The brightness
     * falls off as exp(-3.8·d2): 1 at the centre, about 0.39 at p = (0.25, 0), and about 0.02 at
     * the edge. The output is premultiplied by alpha.
     */
    const val STARFIELD_FRAGMENT = """#version 300 es
precision highp float;

in float vBrightness;
in vec3 vTint;

out vec4 fragColor;

void main() {
    vec2 p = gl_PointCoord - vec2(0.5, 0.5);
    float d2 = dot(p, p) * 4.0;
    if (d2 > 1.0) {
        discard;
    }
    float falloff = exp(-d2 * 3.8);
    float alpha = clamp(falloff * vBrightness, 0.0, 1.0);
    fragColor = vec4(vTint * alpha, alpha);
}
"""

    // ══════════════════════════════════════════════════════════════════════════════
    // HAZARD MARKERS
    // ══════════════════════════════════════════════════════════════════════════════

    const val HAZARD_VERTEX = """#version 300 es
precision highp float;

layout(location = 0) in vec3 aCenter;
layout(location = 1) in vec2 aQuadUv;
layout(location = 2) in float aType;
layout(location = 3) in float aMagnitude;
layout(location = 4) in float aPhase;

uniform mat4 uViewProj;
uniform vec3 uCameraDir;
uniform float uRadius;
uniform float uMarkerScale;
uniform float uWildfirePass;

out vec2 vUv;
out float vType;
out float vMagnitude;
out float vPhase;

void main() {
    bool isWildfire = (aType > 0.5 && aType < 1.5);
    bool wantWildfire = (uWildfirePass > 0.5);
    if (isWildfire != wantWildfire) {
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);
        return;
    }

    vec3 N = normalize(aCenter);
    if (dot(N, normalize(uCameraDir)) < -0.05) {
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);
        return;
    }

    vec3 eastRaw = vec3(N.z, 0.0, -N.x);
    vec3 T = (dot(eastRaw, eastRaw) > 1e-5) ? normalize(eastRaw) : vec3(1.0, 0.0, 0.0);
    vec3 B = cross(N, T);

    float halfSize = 0.042;
    if (aType < 0.5) {
        halfSize = 0.055;
    } else if (aType < 1.5) {
        halfSize = 0.030;
    } else if (aType < 2.5) {
        float normMag = clamp((aMagnitude - 2.5) / 4.5, 0.0, 1.0);
        halfSize = mix(0.032, 0.088, normMag);
    } else {
        halfSize = 0.045;
    }

    vec3 worldPos = N * uRadius + (T * aQuadUv.x + B * aQuadUv.y) * (halfSize * uMarkerScale);
    vUv = aQuadUv;
    vType = aType;
    vMagnitude = aMagnitude;
    vPhase = aPhase;
    gl_Position = uViewProj * vec4(worldPos, 1.0);
}
"""

    /**
     * The vertex stage builds each marker as a quad in the tangent plane of its sphere normal,
     * using east/north axes. It moves a quad outside the clip volume at (2,2,2) when the marker's
     * wildfire status does not match uWildfirePass, or when its normal faces more than slightly
     * away from uCameraDir. Fragments outside the unit disc of vUv are discarded, so quad corners
     * are expected at ±1. The type thresholds 0.5/1.5/2.5 match the vertex stage. Earthquake
     * magnitude maps to normMag = (m - 2.5)/4.5, so 5.0 gives 0.556, a ring at radius ≈ 0.45 and a
     * quad half-size ≈ 0.063. The second ripple appears only above normMag 0.45. Alpha below 0.005
     * is discarded.
     */
    const val HAZARD_FRAGMENT = """#version 300 es
precision highp float;

in vec2 vUv;
in float vType;
in float vMagnitude;
in float vPhase;

uniform float uTime;

out vec4 fragColor;

void main() {
    float r = length(vUv);
    if (r > 1.0) {
        discard;
    }

    vec3 col = vec3(1.0, 1.0, 1.0);
    float alpha = 0.0;

    if (vType < 0.5) {
        // 0: STORM (#00D4FF rotating spiral/vortex ring reticle + soft radial glow)
        float angle = (abs(vUv.x) + abs(vUv.y) > 1e-4) ? atan(vUv.y, vUv.x) : 0.0;
        float rotA = angle - uTime * 2.2 - vPhase * 6.2831853;
        float spiral = cos(rotA * 2.0 + r * 9.0);
        float outerRing = 1.0 - smoothstep(0.04, 0.09, abs(r - 0.62));
        float armMask = smoothstep(-0.10, 0.45, spiral) * smoothstep(0.14, 0.30, r) * (1.0 - smoothstep(0.58, 0.78, r));
        float eyeRing = 1.0 - smoothstep(0.03, 0.07, abs(r - 0.24));
        float coreEye = 1.0 - smoothstep(0.09, 0.15, r);
        float glow = exp(-r * r * 4.5) * 0.38;
        alpha = clamp(outerRing * 0.85 + armMask * 0.80 + eyeRing * 0.90 + coreEye * 0.50 + glow, 0.0, 1.0);
        col = mix(vec3(0.0, 0.831, 1.0), vec3(0.75, 0.97, 1.0), coreEye * 0.60 + eyeRing * 0.30);
    } else if (vType < 1.5) {
        // 1: WILDFIRE (#FF4726 glowing thermal pinpoint + outer ember halo, additive blend)
        float pulse = 0.88 + 0.12 * sin(uTime * 4.5 + vPhase * 12.0);
        float pinpoint = exp(-r * r * 28.0) * 1.15;
        float emberHalo = exp(-r * r * 4.2) * 0.62 * pulse;
        float edgeMask = 1.0 - smoothstep(0.72, 1.0, r);
        alpha = clamp((pinpoint + emberHalo) * edgeMask, 0.0, 1.0);
        col = mix(vec3(1.0, 0.278, 0.149), vec3(1.0, 0.85, 0.45), clamp(pinpoint, 0.0, 1.0));
    } else if (vType < 2.5) {
        // 2: EARTHQUAKE (#E6D200 concentric ring scaled by magnitude + shockwave ripple)
        float normMag = clamp((vMagnitude - 2.5) / 4.5, 0.0, 1.0);
        float center = 1.0 - smoothstep(0.10, 0.16, r);
        float magRadius = mix(0.32, 0.56, normMag);
        float baseRing = 1.0 - smoothstep(0.035, 0.075, abs(r - magRadius));
        float wave = fract(uTime * mix(0.35, 0.65, normMag) + vPhase);
        float rippleR = mix(0.16, mix(0.68, 0.92, normMag), wave);
        float ripple = (1.0 - smoothstep(0.03, 0.07, abs(r - rippleR))) * (1.0 - wave) * (0.45 + 0.55 * normMag);
        float wave2 = fract(wave + 0.5);
        float ripple2R = mix(0.16, 0.92, wave2);
        float ripple2 = (1.0 - smoothstep(0.025, 0.065, abs(r - ripple2R))) * (1.0 - wave2) * smoothstep(0.45, 0.85, normMag) * 0.75;
        float glow = exp(-r * r * 7.0) * 0.28;
        alpha = clamp(center + baseRing * 0.90 + ripple + ripple2 + glow, 0.0, 1.0);
        col = mix(vec3(0.902, 0.824, 0.0), vec3(1.0, 0.97, 0.65), center * 0.60);
    } else {
        // 3: VOLCANO (#FF7A00 triangular/chevron beacon + thermal core)
        vec2 p = vUv + vec2(0.0, 0.08);
        float k = 1.7320508;
        p.x = abs(p.x) - 0.58;
        p.y = p.y + 0.58 / k;
        if (p.x + k * p.y > 0.0) {
            p = vec2(p.x - k * p.y, -k * p.x - p.y) * 0.5;
        }
        p.x -= clamp(p.x, -1.16, 0.0);
        float triDist = -length(p) * ((p.y >= 0.0) ? 1.0 : -1.0);
        float triEdge = 1.0 - smoothstep(0.035, 0.075, abs(triDist));
        float triFill = (1.0 - smoothstep(-0.02, 0.02, triDist)) * 0.16;
        vec2 coreOffset = vUv + vec2(0.0, 0.03);
        float core = exp(-dot(coreOffset, coreOffset) * 24.0);
        float halo = exp(-dot(vUv, vUv) * 4.5) * 0.35;
        alpha = clamp(triEdge * 0.95 + triFill + core * 0.90 + halo, 0.0, 1.0);
        col = mix(vec3(1.0, 0.478, 0.0), vec3(1.0, 0.88, 0.45), core * 0.75);
    }

    if (alpha < 0.005) {
        discard;
    }
    fragColor = vec4(col, alpha);
}
"""

    // ══════════════════════════════════════════════════════════════════════════════
    // SHADER LOOKUP BY NAME
    // ══════════════════════════════════════════════════════════════════════════════

    val VERTEX_SHADERS = mapOf(
        "STARFIELD_VERTEX" to STARFIELD_VERTEX,
        "EARTH_VERTEX" to EARTH_VERTEX,
        "ATMOSPHERE_VERTEX" to ATMOSPHERE_VERTEX,
        "CLOUDS_VERTEX" to CLOUDS_VERTEX,
        "GRATICULE_VERTEX" to GRATICULE_VERTEX,
        "HAZARD_VERTEX" to HAZARD_VERTEX
    )

    /**
     * Each key equals its constant's name, and a vertex/fragment pair shares the prefix before
     * _VERTEX or _FRAGMENT. Both maps are built when the object initialises, hold six entries each
     * and keep insertion order. A lookup with a name not listed returns null from get.
     */
    val FRAGMENT_SHADERS = mapOf(
        "STARFIELD_FRAGMENT" to STARFIELD_FRAGMENT,
        "EARTH_FRAGMENT" to EARTH_FRAGMENT,
        "ATMOSPHERE_FRAGMENT" to ATMOSPHERE_FRAGMENT,
        "CLOUDS_FRAGMENT" to CLOUDS_FRAGMENT,
        "GRATICULE_FRAGMENT" to GRATICULE_FRAGMENT,
        "HAZARD_FRAGMENT" to HAZARD_FRAGMENT
    )
}
