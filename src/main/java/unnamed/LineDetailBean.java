/*
 * Describes one line entry: an id, name and country, plus a line id, line name and line IP. All
 * six fields can be set, but only the line name can be read back; toString prints every field.
 */
package unnamed;

public class LineDetailBean {

    private String id;
    private String name;
    private String country;
    private String lineId;
    private String lineName;
    private String lineIp;

    public void setId(String id) {
        this.id = id;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public void setLineIp(String lineIp) {
        this.lineIp = lineIp;
    }

    @Override
    public String toString() {
        // Each string field is wrapped in single quotes, so a null field prints as 'null'.
        return "LineBean{" +
                "mId='" + id + '\'' +
                ", mName='" + name + '\'' +
                ", mCountry='" + country + '\'' +
                ", mLineId='" + lineId + '\'' +
                ", mLineName='" + lineName + '\'' +
                ", mLineIp='" + lineIp + '\'' +
                '}';
    }


}
